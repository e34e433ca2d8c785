package models;

/** An account's state from info_pull/get_account_info: status, available balance and title. */
public class AccountBalance {

    private final String status;
    private final String amount;
    private final String title;

    public AccountBalance(String status, String amount, String title) {
        this.status = status;
        this.amount = amount;
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }
}
