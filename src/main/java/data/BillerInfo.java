package data;

/** A biller that can be registered: its bill type, the hint shown for its reference and the reference's pattern. */
public class BillerInfo {

    private final String billerId;
    private final String billerName;
    private final String billTypeCode;
    private final String suggestion;
    private final String referenceRegex;
    private final String referenceMatch;

    /** A biller of the server's list; status is not kept. */
    public BillerInfo(String billerId, String billerName, String status, String billTypeCode, String suggestion,
                      String referenceRegex, String referenceMatch) {
        this(billerName, billerId, billTypeCode, suggestion, referenceRegex, referenceMatch);
    }

    /** A copy for the filtered spinner list. */
    public BillerInfo(String billerName, String billerId, String billTypeCode, String suggestion, String referenceRegex,
                      String referenceMatch) {
        this.billerId = billerId;
        this.billerName = billerName;
        this.billTypeCode = billTypeCode;
        this.suggestion = suggestion;
        this.referenceRegex = referenceRegex;
        this.referenceMatch = referenceMatch;
    }

    public String getBillerId() {
        return billerId;
    }

    public String getBillerName() {
        return billerName;
    }

    public String getBillTypeCode() {
        return billTypeCode;
    }

    public String getSuggestion() {
        return suggestion;
    }

    public String getReferenceRegex() {
        return referenceRegex;
    }

    public String getReferenceMatch() {
        return referenceMatch;
    }
}
