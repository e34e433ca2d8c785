package model;

/** One QR receipt of a merchant's terminal, as the merchant dashboard lists it (merchant.TransactionAdapter). */
public class TransactionRecord {

    private final String date;
    private final String amount;
    private final String reference;
    private final String description;
    /** The second line of a row: the payer's account (the list's fromAccNo). */
    private final String status;
    private String disputed = "no";
    private String qrId;
    private boolean expanded;

    public TransactionRecord(String date, String amount, String reference, String description, String status) {
        this.date = date;
        this.amount = amount;
        this.reference = reference;
        this.description = description;
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getReference() {
        return reference;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getDisputed() {
        return disputed;
    }

    public void setDisputed(String disputed) {
        this.disputed = disputed;
    }

    public String getQrId() {
        return qrId;
    }

    public void setQrId(String qrId) {
        this.qrId = qrId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
