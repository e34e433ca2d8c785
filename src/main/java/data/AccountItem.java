package data;

/**
 * One of the logged-in user's accounts or cards (from the login answer), or a row of an account spinner.
 * The login's "debit" flag says money may be taken from it (a source), its "credit" flag that money may go to it.
 */
public class AccountItem {

    private String accountNumber;
    private String productCode = "";
    private String label;
    private String branchCode = "";
    private String accountId = "";
    private String sourceFlag = "";
    private String destinationFlag = "";
    private String accountType = "";
    private String fullNumber;

    /** A record of the login answer: accNo, accTypeCode, accName, accCurrency, branchCode, branchName, accId, credit, debit, type. */
    public AccountItem(String skyId, String accountNumber, String productCode, String label, String currency,
                       String branchCode, String branchName, String accountId, String credit, String debit,
                       String accountType) {
        this.accountNumber = accountNumber;
        this.productCode = productCode;
        this.label = label;
        this.branchCode = branchCode;
        this.accountId = accountId;
        this.destinationFlag = credit;
        this.sourceFlag = debit;
        this.accountType = accountType;
        this.fullNumber = accountNumber;
    }

    /** A spinner row. */
    public AccountItem(String accountType, String accountNumber, String label, String accountId, String fullNumber,
                       String destinationFlag, String sourceFlag) {
        this.accountType = accountType;
        this.accountNumber = accountNumber;
        this.label = label;
        this.accountId = accountId;
        this.fullNumber = fullNumber;
        this.destinationFlag = destinationFlag;
        this.sourceFlag = sourceFlag;
    }

    /** A credit card row of the QR transfer. */
    public AccountItem(String accountNumber, String label, String branchCode, String fullNumber) {
        this.accountNumber = accountNumber;
        this.label = label;
        this.branchCode = branchCode;
        this.fullNumber = fullNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getProductCode() {
        return productCode;
    }

    public String getLabel() {
        return label;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSourceFlag() {
        return sourceFlag;
    }

    public String getDestinationFlag() {
        return destinationFlag;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getFullNumber() {
        return fullNumber;
    }
}
