package O;

/** One row of the transfer / bill / QR history: from, to, amount, reference, narration, date and whether it went through. */
public class PlaceRecord {

    private final String from;
    private final String to;
    private final String amount;
    private final String reference;
    private final String narration;
    private final String created;
    private final boolean success;

    public PlaceRecord(String from, String to, String amount, String reference, String narration, String created,
                       boolean success) {
        this.from = from;
        this.to = to;
        this.amount = amount;
        this.reference = reference;
        this.narration = narration;
        this.created = created;
        this.success = success;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getAmount() {
        return amount;
    }

    public String getReference() {
        return reference;
    }

    public String getNarration() {
        return narration;
    }

    public String getCreated() {
        return created;
    }

    public boolean isSuccess() {
        return success;
    }
}
