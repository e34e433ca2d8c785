package adapters2;

/** One label / value row of a summary list (ItemListAdapter), e.g. the top-up confirmation of BillsPay.MobileRechargeNew. */
public class SummaryItem {
    private final String label;
    private final String value;

    public SummaryItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
