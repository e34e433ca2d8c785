package config;

/** One transaction of an account or card statement (ShowAccountDetailsActivity). */
public class StatementEntry {

    private final String balance;
    private final String currency;
    private final String creditAmount;
    private final String narration;
    private final String date;
    private final String debitAmount;

    public StatementEntry(String balance, String currency, String creditAmount, String narration, String date,
                          String debitAmount) {
        this.balance = balance;
        this.currency = currency;
        this.creditAmount = creditAmount;
        this.narration = narration;
        this.date = date;
        this.debitAmount = debitAmount;
    }

    public String getBalance() {
        return balance;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCreditAmount() {
        return creditAmount;
    }

    public String getNarration() {
        return narration;
    }

    public String getDate() {
        return date;
    }

    public String getDebitAmount() {
        return debitAmount;
    }
}
