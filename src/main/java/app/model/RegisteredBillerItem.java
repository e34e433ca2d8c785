package app.model;

/** A biller the user registered (from api_bills_pay/getRegisteredBillerInfo). */
public class RegisteredBillerItem {

    private final String registerName;
    private final String billerRegisterId;
    private final String billerName;
    private final String referenceNo;
    private final String name;

    public RegisteredBillerItem(String registerName, String billerRegisterId, String billerName, String referenceNo,
                                String name) {
        this.registerName = registerName;
        this.billerRegisterId = billerRegisterId;
        this.billerName = billerName;
        this.referenceNo = referenceNo;
        this.name = name;
    }
}
