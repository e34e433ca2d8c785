package api;

import java.util.List;

/** The answer of api_merchant_accounts/get_merchant_account_list: the accounts of the merchant whose QR was read. */
public class ServerResponse {

    public String status;
    public String message;
    public List<MerchantAccount> data;

    public static class MerchantAccount {
        public String merchantId;
        public String merchantName;
        public String accountNumber;
        public String amount;
    }
}
