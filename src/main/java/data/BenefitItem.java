package data;

/** A card benefit offered to the logged-in user (from the login answer). */
public class BenefitItem {

    private final String ccaId;
    private final String displayMessage;
    private final String customerId;
    private final String accNo;
    private final String status;

    public BenefitItem(String ccaId, String displayMessage, String customerId, String accNo, String status) {
        this.ccaId = ccaId;
        this.displayMessage = displayMessage;
        this.customerId = customerId;
        this.accNo = accNo;
        this.status = status;
    }

    public String getCcaId() {
        return ccaId;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getStatus() {
        return status;
    }
}
