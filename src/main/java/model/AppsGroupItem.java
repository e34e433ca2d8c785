package model;

/** A transaction-limit package (apps group) of postapi/get_service_data: its name, description and, per kind of
    transfer (oat, pb, eat, obt), the least and most per transaction, the day's total and the number a day. */
public class AppsGroupItem {

    private final String appsGroupId;
    private final String userGroupName;
    private final String groupDescription;
    private final String oatMinTxnLim;
    private final String oatMaxTxnLim;
    private final String oatDayTxnLim;
    private final String oatNoOfTxn;
    private final String pbMinTxnLim;
    private final String pbMaxTxnLim;
    private final String pbDayTxnLim;
    private final String pbNoOfTxn;
    private final String eatMinTxnLim;
    private final String eatMaxTxnLim;
    private final String eatDayTxnLim;
    private final String eatNoOfTxn;
    private final String obtMinTxnLim;
    private final String obtMaxTxnLim;
    private final String obtDayTxnLim;
    private final String obtNoOfTxn;

    public AppsGroupItem(String appsGroupId, String userGroupName, String groupDescription, String oatMinTxnLim, String oatMaxTxnLim, String oatDayTxnLim, String oatNoOfTxn, String pbMinTxnLim, String pbMaxTxnLim, String pbDayTxnLim, String pbNoOfTxn, String eatMinTxnLim, String eatMaxTxnLim, String eatDayTxnLim, String eatNoOfTxn, String obtMinTxnLim, String obtMaxTxnLim, String obtDayTxnLim, String obtNoOfTxn) {
        this.appsGroupId = appsGroupId;
        this.userGroupName = userGroupName;
        this.groupDescription = groupDescription;
        this.oatMinTxnLim = oatMinTxnLim;
        this.oatMaxTxnLim = oatMaxTxnLim;
        this.oatDayTxnLim = oatDayTxnLim;
        this.oatNoOfTxn = oatNoOfTxn;
        this.pbMinTxnLim = pbMinTxnLim;
        this.pbMaxTxnLim = pbMaxTxnLim;
        this.pbDayTxnLim = pbDayTxnLim;
        this.pbNoOfTxn = pbNoOfTxn;
        this.eatMinTxnLim = eatMinTxnLim;
        this.eatMaxTxnLim = eatMaxTxnLim;
        this.eatDayTxnLim = eatDayTxnLim;
        this.eatNoOfTxn = eatNoOfTxn;
        this.obtMinTxnLim = obtMinTxnLim;
        this.obtMaxTxnLim = obtMaxTxnLim;
        this.obtDayTxnLim = obtDayTxnLim;
        this.obtNoOfTxn = obtNoOfTxn;
    }

    public String getAppsGroupId() {
        return appsGroupId;
    }

    public String getUserGroupName() {
        return userGroupName;
    }

    public String getGroupDescription() {
        return groupDescription;
    }

    public String getOatMinTxnLim() {
        return oatMinTxnLim;
    }

    public String getOatMaxTxnLim() {
        return oatMaxTxnLim;
    }

    public String getOatDayTxnLim() {
        return oatDayTxnLim;
    }

    public String getOatNoOfTxn() {
        return oatNoOfTxn;
    }

    public String getPbMinTxnLim() {
        return pbMinTxnLim;
    }

    public String getPbMaxTxnLim() {
        return pbMaxTxnLim;
    }

    public String getPbDayTxnLim() {
        return pbDayTxnLim;
    }

    public String getPbNoOfTxn() {
        return pbNoOfTxn;
    }

    public String getEatMinTxnLim() {
        return eatMinTxnLim;
    }

    public String getEatMaxTxnLim() {
        return eatMaxTxnLim;
    }

    public String getEatDayTxnLim() {
        return eatDayTxnLim;
    }

    public String getEatNoOfTxn() {
        return eatNoOfTxn;
    }

    public String getObtMinTxnLim() {
        return obtMinTxnLim;
    }

    public String getObtMaxTxnLim() {
        return obtMaxTxnLim;
    }

    public String getObtDayTxnLim() {
        return obtDayTxnLim;
    }

    public String getObtNoOfTxn() {
        return obtNoOfTxn;
    }
}
