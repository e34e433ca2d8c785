/*
 * Builds form parameters for payment, transfer, OTP and balance requests and posts them through
 * one EfPostReqWithUserCredRetrofit client made in the constructor. Every public method clears and
 * refills the shared params list before posting, so the list holds only the latest request. Each
 * response handler passes errors, progress bar toggles and logout signals to the given callback. A
 * successful body is either passed on raw or parsed into the JSONObject kept in lastResponse, and
 * a JSONException while parsing is reported as a logout rather than an error.
 */
package adapters2;

import android.content.Context;

import app.config.AppConfig;

import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TransferService {
    EfPostReqWithUserCredRetrofit requestClient;
    /**
     * All requests reuse this list, and each method clears it first.
     */
    List params = new ArrayList(20);
    /**
     * Holds the last response parsed by transfer, generateOtp or fetchAccountInfo;
     * submitTapPayment does not set it.
     */
    private JSONObject lastResponse;

    public TransferService(Context context) {
        requestClient = new EfPostReqWithUserCredRetrofit(context, "");
    }

    /**
     * Sends the payment with blank OTP fields and passes the raw response string to onSuccess.
     * baseUrl is used as given, without the AppConfig prefix. The account type "account_number" is
     * sent as "account", and any other type is sent unchanged.
     */
    public void submitTapPayment(String baseUrl, String from, String to, String amount, String paymentId, String accountNumber, String accountType, TransferCallback callback) {
        params.clear();
        params.add(new BasicNameValuePair("otpValue", ""));
        params.add(new BasicNameValuePair("otpId", ""));
        params.add(new BasicNameValuePair("otpType", ""));
        params.add(new BasicNameValuePair("payment_id", paymentId));
        params.add(new BasicNameValuePair("from_account", accountNumber));
        params.add(new BasicNameValuePair("account_type", accountType.equals("account_number") ? "account" : accountType));

        requestClient.PostForReqData(baseUrl, params, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String response) {
                callback.onSuccess(response);
            }

            @Override
            public void getErrorResponse(String warning, String reason) {
                callback.onError(warning);
            }

            @Override
            public void showProgressbar() {
                callback.showProgressbar();
            }

            @Override
            public void hideProgressbar() {
                callback.hideProgressbar();
            }

            @Override
            public void needToLogOut() {
                callback.onLogOut();
            }
        });
    }

    // ------------------- OTP PARAM NAME MAP -------------------
    String[] getOtpParamNames(String tag) {
        // Returns the field names for source, destination and OTP value, chosen by the transaction
        // tag. "nagad" gives from_acc, mobile_no, otp_code, and an unknown tag such as "npsb"
        // falls to from_account, to_acc, otp. A null tag makes the string switch throw
        // NullPointerException.
        String[] otpParamNames = new String[3];
        switch (tag) {
            case "bkash":
                otpParamNames[0] = "from_acc";
                otpParamNames[1] = "to_acc";
                otpParamNames[2] = "otp_code";
                break;
            case "nagad":
                otpParamNames[0] = "from_acc";
                otpParamNames[1] = "mobile_no";
                otpParamNames[2] = "otp_code";
                break;
            case "tap":
                otpParamNames[0] = "from_account";
                otpParamNames[1] = "tap_id";
                otpParamNames[2] = "otp";
                break;
            default:
                otpParamNames[0] = "from_account";
                otpParamNames[1] = "to_acc";
                otpParamNames[2] = "otp";
        }
        return otpParamNames;
    }

    // ------------------- GENERIC TRANSFER -------------------
    public void transfer(
            String endpoint,
            String fromAccountOrNo,
            String toAccountOrNo,
            String amount,
            String narration,
            String receiverName,
            String routingNumber,
            String branchName,
            String districtName,
            String bankName,
            String otpId,
            String otpValue,
            String accountType,
            String transactionType,
            List extraParams,
            TransferCallback callback
    ) {
        // Sends the receiver details and OTP for every type, names the source, destination and OTP
        // fields from getOtpParamNames, and adds extraParams last; a null extraParams fails in
        // addAll. For "npsb" it sends from_account, to_acc and otp, plus req_type_code=01,
        // beneficiary_id=0 and trn_type=ibft.
        params.clear();
        String[] otpParams = getOtpParamNames(transactionType);

        // BEFTN requests leave out the request type code and beneficiary id that every other type
        // sends.
        if (!transactionType.equals("beftn")) {
            params.add(new BasicNameValuePair("req_type_code", "01"));
            params.add(new BasicNameValuePair("beneficiary_id", "0"));
        }

        params.add(new BasicNameValuePair("amount", amount));
        params.add(new BasicNameValuePair("narration", narration));
        params.add(new BasicNameValuePair(otpParams[0], fromAccountOrNo));
        params.add(new BasicNameValuePair(otpParams[1], toAccountOrNo));
        params.add(new BasicNameValuePair("rcvr_name", receiverName));
        params.add(new BasicNameValuePair("rcvr_rt_no", routingNumber));
        params.add(new BasicNameValuePair("rcvr_brn_name", branchName));
        params.add(new BasicNameValuePair("rcvr_dist_name", districtName));
        params.add(new BasicNameValuePair("rcvr_bank_name", bankName));
        params.add(new BasicNameValuePair("otp_id", otpId));
        params.add(new BasicNameValuePair(otpParams[2], otpValue));
        params.add(new BasicNameValuePair("account_type", accountType));

        if (transactionType.equals("npsb"))
            params.add(new BasicNameValuePair("trn_type", "ibft"));

        params.addAll(extraParams);

        requestClient.PostForReqData(AppConfig.baseUrl + endpoint, params, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String response) {
                String url = AppConfig.baseUrl + endpoint;
                try {
                    lastResponse = new JSONObject(response);
                    // BEFTN must return trnReference. Other types use trnReference when it is
                    // present and fall back to TRN_REF. A missing key throws JSONException, which
                    // ends in onLogOut, not onError.
                    String trnRef = transactionType.equals("beftn")
                            ? lastResponse.getString("trnReference")
                            : lastResponse.has("trnReference")
                            ? lastResponse.getString("trnReference")
                            : lastResponse.getString("TRN_REF");

                    callback.onSuccess(trnRef);

                } catch (JSONException e) {
                    callback.onLogOut();
                }
            }

            @Override
            public void getErrorResponse(String warning, String reason) {
                callback.onError(warning);
            }

            @Override
            public void showProgressbar() {
                callback.showProgressbar();
            }

            @Override
            public void hideProgressbar() {
                callback.hideProgressbar();
            }

            @Override
            public void needToLogOut() {
                callback.onLogOut();
            }
        });
    }

    // ------------------- GENERATE OTP -------------------
    public void generateOtp(Context context, String otpType, String channel, String accountNumber, String accountType, OtpCallback callback) {
        // Requests an OTP from skyotp/generate for the given account and shows the returned value
        // through OtpHelper. It then hands the OTP id to the callback for use in a later transfer.
        params.clear();
        params.add(new BasicNameValuePair("otpType", otpType));
        params.add(new BasicNameValuePair("otp_channel", channel));
        params.add(new BasicNameValuePair("account_number", accountNumber));
        params.add(new BasicNameValuePair("account_type", accountType));

        requestClient.PostForReqData(AppConfig.baseUrl + "skyotp/generate", params, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String response) {
                try {
                    lastResponse = new JSONObject(response);
                    // optString returns "" for a missing key, so only a body that is not valid
                    // JSON reaches the catch.
                    String otpId = lastResponse.optString("otp_id");
                    String otpValue = lastResponse.optString("otp_value");

                    OtpHelper.showOtp(context, otpValue);

                    callback.onOtpId(otpId);
                } catch (JSONException e) {
                    callback.onLogOut();
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorResponse(String warning, String reason) {
                callback.onError(warning);
            }

            @Override
            public void showProgressbar() {
                callback.showProgressbar();
            }

            @Override
            public void hideProgressbar() {
                callback.hideProgressbar();
            }

            @Override
            public void needToLogOut() {
                callback.onLogOut();
            }
        });
    }

    // ------------------- FETCH ACCOUNT INFO -------------------
    public void fetchAccountInfo(String accountId, String accountType, String accountNumber, PaymentCallback callback) {
        // Asks info_pull/get_account_info for the balance. The type field is "account" for
        // "account_number" and "card" for any other type, and the response is read in two
        // different ways to match.
        params.clear();
        params.add(new BasicNameValuePair("accId", accountId));
        params.add(new BasicNameValuePair("type", accountType.equals("account_number") ? "account" : "card"));
        params.add(new BasicNameValuePair("acc_number", accountNumber));
        params.add(new BasicNameValuePair("req_type_code", "01"));

        requestClient.PostForReqData(AppConfig.baseUrl + "info_pull/get_account_info", params, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String response) {
                try {
                    lastResponse = new JSONObject(response);
                    // On the card path, balance, charge and vat come from data."50", and the
                    // balance is parsed from a string. If "50" is absent or is not an object, no
                    // callback fires at all. A missing "data" throws and ends in onLogOut.
                    if (!accountType.equals("account_number")) {
                        if (lastResponse.getJSONObject("data").has("50")) {
                            JSONObject jsonAcBalance = lastResponse.getJSONObject("data").optJSONObject("50");
                            if (jsonAcBalance != null) {
                                double balance = Double.parseDouble(jsonAcBalance.getString("availableBalance"));
                                String charge = jsonAcBalance.getString("charge");
                                String vat = jsonAcBalance.getString("vat");
                                callback.onBalance(balance, charge, vat);
                            }
                        }
                    } else {
                        // On the account path, availableBalance is read as a number, and empty
                        // charge and vat strings are passed.
                        double balance = lastResponse.getJSONObject("accountInfo").getDouble("availableBalance");
                        callback.onBalance(balance, "", "");
                    }
                } catch (JSONException e) {
                    callback.onLogOut();
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorResponse(String warning, String reason) {
                callback.onError(warning);
            }

            @Override
            public void showProgressbar() {
                callback.showProgressbar();
            }

            @Override
            public void hideProgressbar() {
                callback.hideProgressbar();
            }

            @Override
            public void needToLogOut() {
                callback.onLogOut();
            }
        });
    }
}
