package data;

/** A bill type of api_bills_pay/getBillerInfo (billTypecode, billTypeName), e.g. a card bill in BDT or USD. */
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
