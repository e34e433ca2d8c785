package app.auth;

import java.util.ArrayList;

import app.data.AccountDetails;
import app.data.AccountItem;
import app.data.BenefitItem;
import app.data.DesignationOption;

public class SessionManager {

    private static SessionManager instance;

    private ArrayList accountRecords;
    private ArrayList accountEntries;
    private ArrayList activeAccounts;
    private ArrayList accountNumberRecords;
    private ArrayList accountNumberActive;
    private ArrayList flagRecords;
    private ArrayList enabledRecords;
    private ArrayList benefitItems;
    private ArrayList filterItems;
    private ArrayList offerItems;

    public String statusMessage = "";

    private SessionManager() {
        accountRecords = new ArrayList();
        accountEntries = new ArrayList();
        activeAccounts = new ArrayList();
        accountNumberRecords = new ArrayList();
        accountNumberActive = new ArrayList();
        flagRecords = new ArrayList();
        enabledRecords = new ArrayList();
        benefitItems = new ArrayList();
        filterItems = new ArrayList();
        offerItems = new ArrayList();
    }

    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    public ArrayList getAccountNumberRecords() {
        return accountNumberRecords;
    }

    public void clearOffers() {
        offerItems.clear();
    }

    public void clearAll() {
        accountEntries.clear();
        accountRecords.clear();
        activeAccounts.clear();
        flagRecords.clear();
        accountNumberActive.clear();
        accountNumberRecords.clear();
        enabledRecords.clear();
        benefitItems.clear();
        filterItems.clear();
    }

    public ArrayList getEnabledRecords() {
        return enabledRecords;
    }

    public ArrayList getAccountNumberActive() {
        return accountNumberActive;
    }

    public ArrayList getBenefitItems() {
        return benefitItems;
    }

    public ArrayList getFilterItems() {
        return filterItems;
    }

    public ArrayList getOfferItems() {
        return offerItems;
    }

    public ArrayList getAccountRecords() {
        return accountRecords;
    }

    public ArrayList getAccountEntries() {
        return accountEntries;
    }

    public void addBenefitItem(BenefitItem item) {
        benefitItems.add(item);
    }

    public void addFilterItem(DesignationOption option) {
        filterItems.add(option);
    }

    public void addOfferItem(OfferItem item) {
        offerItems.add(item);
    }

    public void addAccountRecord(AccountItem item) {
        accountRecords.add(item);
        if (item.getEnabledFlag().equals("1") && !item.getProductCode().equals("DC")) {
            activeAccounts.add(item);
            if (item.getKeyName().equals("account_number")) {
                accountNumberActive.add(item);
            }
        }

        if (item.getKeyName().equals("account_number")) {
            accountNumberRecords.add(item);
        }
        if (item.getFlagValue().equals("1")) {
            flagRecords.add(item);
        }
        if (item.getEnabledFlag().equals("1")) {
            enabledRecords.add(item);
        }
    }

    public void addAccountEntry(AccountDetails details) {
        accountEntries.add(details);
    }
}
