/*
 * Holds account, benefit, filter and offer lists in one process-wide instance so that different
 * parts of the app can share data that was loaded once. Account records enter through
 * addAccountRecord, which files each item into several derived lists according to its flags,
 * product code and type. The getters return the live lists themselves rather than copies, so a
 * change made by one caller is seen by every other caller.
 */
package app.auth;

import java.util.ArrayList;

import data.AccountDetails;
import data.AccountItem;
import data.BenefitItem;
import data.DesignationOption;

public class AppDataCache {

    /**
     * Created lazily by getInstance on first use and kept for the rest of the process.
     */
    private static AppDataCache instance;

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

    private AppDataCache() {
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

    /**
     * Synchronized so that two threads calling it for the first time at once still end up sharing
     * a single instance.
     */
    public static synchronized AppDataCache getInstance() {
        if (instance == null) {
            instance = new AppDataCache();
        }
        return instance;
    }

    public ArrayList<AccountItem> getAccountNumberRecords() {
        return accountNumberRecords;
    }

    public void clearOffers() {
        offerItems.clear();
    }

    /**
     * offerItems is not emptied here, so clearOffers must also be called to reset every list.
     */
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

    public ArrayList getActiveAccounts() {
        return activeAccounts;
    }

    public ArrayList<AccountItem> getAccountNumberActive() {
        return accountNumberActive;
    }

    public ArrayList<BenefitItem> getBenefitItems() {
        return benefitItems;
    }

    public ArrayList<DesignationOption> getFilterItems() {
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

    public void addOfferItem(Account item) {
        offerItems.add(item);
    }

    /**
     * The derived lists overlap. enabledRecords takes each item whose source flag is "1",
     * activeAccounts takes the part of those whose product code is not "DC", and
     * accountNumberActive narrows that further to type "account_number". For example, an item with
     * source "1", product "DC", type "account_number" and destination "0" lands in accountRecords,
     * accountNumberRecords and enabledRecords. The source flag, type and destination flag are
     * always dereferenced, so a null from any of them throws a NullPointerException after the item
     * is already in accountRecords.
     */
    public void addAccountRecord(AccountItem item) {
        accountRecords.add(item);
        if (item.getSourceFlag().equals("1") && !item.getProductCode().equals("DC")) {
            activeAccounts.add(item);
            if (item.getAccountType().equals("account_number")) {
                accountNumberActive.add(item);
            }
        }

        if (item.getAccountType().equals("account_number")) {
            accountNumberRecords.add(item);
        }
        if (item.getDestinationFlag().equals("1")) {
            flagRecords.add(item);
        }
        if (item.getSourceFlag().equals("1")) {
            enabledRecords.add(item);
        }
    }

    public void addAccountEntry(AccountDetails details) {
        accountEntries.add(details);
    }
}
