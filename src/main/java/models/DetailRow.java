package models;

/** One "label: value" row of a confirmation list. */
public class DetailRow {

    private final String label;
    private final String value;

    public DetailRow(String label, String value) {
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
