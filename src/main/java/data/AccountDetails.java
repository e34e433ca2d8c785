package data;

/** The logged-in user's details, as the login answer gives them. */
public class AccountDetails {

    private final String skyId;
    private final String loginId;
    private final String eblSkyId;
    private final String cfId;
    private final String name;
    private final String email;
    private final String mobileNumber;
    private final String mobileNumber2;
    private final String passwordChangeTime;
    private final String resetFlag;
    private final String clientId;
    private final String billingAddress;

    public AccountDetails(String skyId, String loginId, String eblSkyId, String cfId, String name, String email,
                          String mobileNumber, String mobileNumber2, String passwordChangeTime, String resetFlag,
                          String clientId, String billingAddress) {
        this.skyId = skyId;
        this.loginId = loginId;
        this.eblSkyId = eblSkyId;
        this.cfId = cfId;
        this.name = name;
        this.email = email;
        this.mobileNumber = mobileNumber;
        this.mobileNumber2 = mobileNumber2;
        this.passwordChangeTime = passwordChangeTime;
        this.resetFlag = resetFlag;
        this.clientId = clientId;
        this.billingAddress = billingAddress;
    }

    public String getSkyId() {
        return skyId;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getEblSkyId() {
        return eblSkyId;
    }

    public String getCfId() {
        return cfId;
    }

    public String getName() {
        return name;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
