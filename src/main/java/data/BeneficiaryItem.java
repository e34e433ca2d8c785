package data;

/** A saved beneficiary (an account, card or wallet the user sends money to), or a registered biller of the list. */
public class BeneficiaryItem {

    private final String accountNumber;
    private final String name;
    private final String displayName;
    private final String receiverName;
    private final String routingNumber;
    private final String branchName;
    private final String districtName;
    private final String bankName;
    private final String trnType;
    private final String accountRegisterId;

    public BeneficiaryItem(String accountNumber, String name, String displayName, String receiverName, String routingNumber,
                           String branchName, String districtName, String bankName, String trnType, String accountRegisterId) {
        this.accountNumber = accountNumber;
        this.name = name;
        this.displayName = displayName;
        this.receiverName = receiverName;
        this.routingNumber = routingNumber;
        this.branchName = branchName;
        this.districtName = districtName;
        this.bankName = bankName;
        this.trnType = trnType;
        this.accountRegisterId = accountRegisterId;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getDistrictName() {
        return districtName;
    }

    public String getBankName() {
        return bankName;
    }

    public String getTrnType() {
        return trnType;
    }

    public String getAccountRegisterId() {
        return accountRegisterId;
    }

    /** The spinner's selected item is checked by its text ("Select Beneficiary"). */
    @Override
    public String toString() {
        return displayName;
    }
}
