package data;

/**
 * A row of the beneficiary form's bank lists: a bank (with its id for NPSB), a district, a branch, or one BEFTN
 * routing row (district, branch, bank and routing number). Only the names a row was made with are set.
 */
public class BankItem {

    private String bankName;
    private String bankId;
    private String districtName;
    private String branchName;
    private String routingNumber;

    public BankItem(String bankName) {
        this.bankName = bankName;
    }

    public BankItem(String bankName, String bankId) {
        this.bankName = bankName;
        this.bankId = bankId;
    }

    public BankItem(String districtName, boolean district) {
        this.districtName = districtName;
    }

    public BankItem(String branchName, boolean district, boolean branch) {
        this.branchName = branchName;
    }

    public BankItem(String districtName, String branchName, String bankName, String routingNumber) {
        this.districtName = districtName;
        this.branchName = branchName;
        this.bankName = bankName;
        this.routingNumber = routingNumber;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankId() {
        return bankId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }
}
