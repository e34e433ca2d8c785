package data;

/** A bill type of the biller lists (code and name). */
public class BillType {

    private final String code;
    private final String name;

    public BillType(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
