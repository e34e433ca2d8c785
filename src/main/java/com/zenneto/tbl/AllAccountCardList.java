/*
 * Shows either the user's bank accounts or their credit and prepaid cards, chosen by the
 * "AccOrCard" intent extra: "Acc" means accounts, and any other non-empty value means cards.
 * Accounts come from one summary request, parsed into AccountSummary rows. Cards are fetched one
 * request at a time over number/id pairs taken from cached account records, and each response
 * starts the next request and adds a CardInfo row. When the data is complete, populateList gives
 * the matching list to AccountListAdapter, whose rows open a details screen. The "buttonAction"
 * preference holds "0" while loading and "1" otherwise, and handleBack reads it to decide whether
 * leaving is allowed.
 */
package com.zenneto.tbl;

import app.config.AppConfig;

import app.config.ReceiptFragment;

import data.AccountItem;

import storage.PreferenceStore;

import app.auth.AppDataCache;

import app.auth.ConnectionHelper;

import app.auth.DialogHelper;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.banking.MainBarScrollFragment;
import com.zenneto.tbl.banking.banking.ShowAccountDetailsActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllAccountCardList extends AppCompatActivity {
    private ImageView backButton;
    private ProgressBar progressBar;
    /**
     * Busy indicator shown and hidden together with progressBar; onCreate clears its click
     * listener.
     */
    ImageView spinnerView;
    /**
     * Parsed body of the card response being handled; each response in the card chain replaces it.
     */
    JSONObject responseJson;
    RecyclerView recyclerView;
    private DialogHelper sessionManager;
    ReceiptFragment internetDialog;
    /**
     * Shared form body for every request, cleared before each request is built, so a request never
     * carries parameters left over from an earlier one.
     */
    List requestParams = new ArrayList(20);
    EfPostReqWithUserCredRetrofit requestClient;
    /**
     * "Acc" selects account mode and any other non-empty value selects card mode; populateList
     * reads it again to choose which list to show.
     */
    private String accOrCard = "";
    /**
     * Scratch values for the card response being parsed, reset to a balance or "N/A" on every
     * response before CardInfo is built from them.
     */
    private String bdtBalance = "N/A", usdBalance = "N/A";
    /**
     * False between onPause and onResume; error and logout handlers show a dialog only while this
     * is true and fall back to a toast or nothing otherwise.
     */
    boolean isVisible = true;
    /**
     * Flat list of pairs built by loadCards: even indexes hold a card's account number and the
     * following odd index holds its account id, e.g. [num0, id0, num1, id1].
     */
    ArrayList accountNumbers = new ArrayList();

    /**
     * One row of the account list, built by addAccountSummaries; balance is already formatted as
     * currency plus amount.
     */
    public static class AccountSummary {
        String accountNo;
        String balance;
        String accountType;
        String productName;

        public AccountSummary(String accountNo1, String accountType1, String balance1, String productName1) {
            accountNo = accountNo1;
            accountType = accountType1;
            balance = balance1;
            productName = productName1;
        }


        public String getBalance() {
            return balance;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public String getProductName() {
            return productName;
        }

        @Override
        public String toString() {
            // Three lines: the number with an "A/C No: " prefix, the product name, then the
            // formatted balance.
            return "A/C No: " + accountNo + "\n" + productName + "\n" + balance;
        }

        /** The account's details and statement screen. */
        public Intent detailsIntent(Context context) {
            // The account number is trimmed both for lookup and for the header, and isCard false
            // tells the details screen this is an account, not a card.
            Intent intent = new Intent(context, ShowAccountDetailsActivity.class);
            intent.putExtra("account_num", accountNo.trim());
            intent.putExtra("isCard", false);
            intent.putExtra("header", "A/C No: " + accountNo.trim());
            return intent;
        }
    }

    /**
     * One row of the card list built from a get_account_info response; the balances are display
     * strings such as "BDT 1,250.00" or the fallback "BDT 0".
     */
    class CardInfo {
        String accountNo;
        String type;
        String holderName;
        String bdtBalance;
        String usdBalance;

        /**
         * The holder name is the last argument, although the field order differs; callers must
         * pass arguments in this parameter order.
         */
        public CardInfo(String accountNo1, String type1, String bdtBalance1, String usdBalance1, String holderName1) {
            accountNo = accountNo1;
            type = type1;
            holderName = holderName1;
            bdtBalance = bdtBalance1;
            usdBalance = usdBalance1;
        }


        public String getBdtBalance() {
            return bdtBalance;
        }

        public String getHolderName() {
            return holderName;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public String getType() {
            return type;
        }

        public String getUsdBalance() {
            return usdBalance;
        }
    }

    /**
     * Even index into accountNumbers of the pair whose card request is in flight; it advances by 2
     * per response.
     */
    int currentIndex = 0;
    ArrayList accountList = new ArrayList();
    /**
     * Cached account records scanned by loadCards for credit and prepaid card products.
     */
    private ArrayList cachedCards = new ArrayList();
    /**
     * Rows for account mode; addAccountSummaries appends to it without clearing.
     */
    ArrayList accountSummaries = new ArrayList();

    /**
     * Rows for card mode, appended in the same order as the pairs in accountNumbers, which the
     * adapter relies on to find each card's account id.
     */
    ArrayList cardDetails = new ArrayList();
    String selectedAccountNo;

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Leaving is allowed when no request is loading ("buttonAction" is "1") or when there is no
     * network, so the user is never stuck waiting on a request that cannot finish.
     */
    private void handleBack() {
        if (preferences.getString("buttonAction").equals("1") || !connectionHelper.isNetworkAvailable()) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        }
    }

    AppDataCache dataRepo;
    private PreferenceStore preferences;
    private ConnectionHelper connectionHelper;


    /**
     * Bar fragment in R.id.fragment_container, reused if the fragment manager already holds one.
     */
    private Fragment barFragment;
    private FragmentManager fragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_account_card_list);
        internetDialog = new ReceiptFragment();
        spinnerView = (ImageView) findViewById(R.id.action_i);
        spinnerView.setOnClickListener(null);
        // backButton must be found before initHelpers runs, because initHelpers attaches the back
        // listener to it.
        backButton = (ImageView) findViewById(R.id.barinput);

        // Also creates dataRepo and sessionManager, which the empty-extra branch below needs.
        initHelpers();
        progressBar = (ProgressBar) findViewById(R.id.progressBar_id);

        accOrCard = getIntent().getStringExtra("AccOrCard");

        TextView titleText = (TextView) findViewById(R.id.barH);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        // Stored for the adapter, which sizes the subtitle width from it.
        screenWidth = displayMetrics.widthPixels;
        new StringBuilder().append(screenWidth).append("");

        // An empty extra is treated as a server error: cached data is cleared and the user is sent
        // to EBLSKYActivity after the alert.
        if (accOrCard.length() > 0) {
            if (accOrCard.equals("Acc")) {
                requestClient = new EfPostReqWithUserCredRetrofit(this, "");
                titleText.setText("Account List");

                loadAccountSummary();
            } else {
                requestClient = new EfPostReqWithUserCredRetrofit(this, "get_account_info");
                titleText.setText("Card List");

                loadCards();
            }
            // populateList needs this view; it is found here in both modes.
            recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        } else {
            dataRepo.clearAll();
            sessionManager.showAlertAndRedirect(AllAccountCardList.this,
                    getResources().getString(R.string.sorry), getResources().getString(R.string.server_error),
                    "OK", false, EBLSKYActivity.class);
        }

        // Runs in every branch, including the redirect branch.
        setupBarFragment();
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isVisible = true;
        // Restarts the session timeout whenever the screen comes back, just as any touch does in
        // onUserInteraction.
        sessionManager.resetSessionTimer(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        sessionManager.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }

    public void setupBarFragment() {

        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager may already hold the bar fragment, so a new one is
        // added only when the container is empty, to avoid stacking duplicates.
        barFragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (barFragment == null) {
            barFragment = new MainBarScrollFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, barFragment);
            transaction.commit();
        }
    }

    private void initHelpers() {
        dataRepo = AppDataCache.getInstance();
        preferences = new PreferenceStore(AllAccountCardList.this);
        connectionHelper = new ConnectionHelper(AllAccountCardList.this);

        // Marks the screen as idle so back works until a request sets "0" through showProgress.
        preferences.putString("buttonAction", "1");

        accountList = dataRepo.getAccountEntries();
        cachedCards = dataRepo.getAccountRecords();
        sessionManager = new DialogHelper();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleBack();
            }
        });
    }

    /**
     * Shows both indicators and sets "buttonAction" to "0", which makes handleBack refuse to leave
     * until hideProgress sets it back to "1".
     */
    void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        spinnerView.setVisibility(View.VISIBLE);
        preferences.putString("buttonAction", "0");
    }

    /**
     * Sends the summary request with an empty body; on success the parsed accounts are added to
     * accountSummaries and shown at once.
     */
    void loadAccountSummary() {

        requestParams.clear();
        requestClient.PostForReqData(
                AppConfig.baseUrl + "info_pull/get_account_summary",
                requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getResponse(String response) {
                        try {
                            addAccountSummaries(response, accountSummaries);
                            populateList();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void getErrorResponse(String error, String field) {

                        // While hidden the error is dropped without finishing; while visible,
                        // confirming the alert closes the screen.
                        if (isVisible) {
                            new SweetAlertDialog(AllAccountCardList.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText("Failed")
                                    .setContentText(error)
                                    .setConfirmText("OK")
                                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            sDialog.dismiss();
                                            finish();

                                        }
                                    })
                                    .show();
                        }
                    }

                    // In account mode the request client drives the busy indicator through these
                    // two callbacks.
                    @Override
                    public void showProgressbar() {
                        AllAccountCardList.this.showProgress();
                    }

                    @Override
                    public void hideProgressbar() {
                        AllAccountCardList.this.hideProgress();
                    }

                    @Override
                    public void needToLogOut() {
                        AllAccountCardList.this.handleLogout();
                    }
                });
    }

    /** Adds the accounts of an info_pull/get_account_summary answer to the list. */
    public static void addAccountSummaries(String response, List accountSummaries) throws JSONException {
        JSONArray accountSummaryArray = new JSONObject(response).getJSONArray("ACCOUNT_SUMMARY");
        for (int i = 0; i < accountSummaryArray.length(); i++) {
            JSONObject cardAccount = accountSummaryArray.getJSONObject(i);
            accountSummaries.add(new AccountSummary(
                            cardAccount.getString("accNo"),
                            cardAccount.getString("accTypeCode"),
                            cardAccount.getString("currency") +
                                    " " + AppConfig.formatAmount(cardAccount.get("availableBalance").toString()),
                            cardAccount.getString("productName").trim()
                    )
            );
        }
    }

    // Main method to load Cards Detail List
    void loadCards() {
            // Only products coded "CC" or "PC" are kept, each adding two entries, so
            // accountNumbers always has an even size.
            for (int i = 0; i < cachedCards.size(); i++) {  // Collect account number and account id of every credit or prepaid card
                if (((AccountItem) cachedCards.get(i)).getProductCode().equals("CC") ||
                        ((AccountItem) cachedCards.get(i)).getProductCode().equals("PC")) {
                    accountNumbers.add(((AccountItem) cachedCards.get(i)).getAccountNumber());
                    accountNumbers.add(((AccountItem) cachedCards.get(i)).getAccountId());
                }
            }
            // Spinner and back lock are set before the first request so back stays blocked for the
            // whole chain; showProgress at the end sets the same state again.
            progressBar.setVisibility(View.VISIBLE);
            spinnerView.setVisibility(View.VISIBLE);
            preferences.putString("buttonAction", "0");
            // With no card pairs there is nothing to request, and the screen redirects with a
            // server-error alert like an empty mode extra does.
            if (accountNumbers.size() > 0)
                selectAccountAt(0);
            else {
                dataRepo.clearAll();
                sessionManager.showAlertAndRedirect(AllAccountCardList.this,
                        getResources().getString(R.string.sorry), getResources().getString(R.string.server_error),
                        "OK", false, EBLSKYActivity.class);

            }
            showProgress();
    }

    /**
     * Records the pair being fetched and starts its request; i must be an even index so the
     * account number is sent, not the id.
     */
    void selectAccountAt(int i) {
        currentIndex = i;
        selectedAccountNo = (String) accountNumbers.get(i);
        fetchCardInfo();
    }

    /**
     * Requests info for selectedAccountNo with type "card". Each successful response adds one
     * CardInfo and either ends the chain or requests the next pair, so requests run one after
     * another and never overlap.
     */
    void fetchCardInfo() {
            requestParams.clear();
            requestParams.add(new BasicNameValuePair("acc_number", selectedAccountNo));
            requestParams.add(new BasicNameValuePair("type", "card"));
            requestClient.PostCreditCardListData(AppConfig.baseUrl + "info_pull/get_account_info",
                    requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() { // Main Request to Load Cards from Server
                        @Override
                        public void getResponse(String response) {
                            try {
                                responseJson = new JSONObject(response);
                                // Balances sit in DATA.data keyed by "50" for BDT and "840" for
                                // USD; a missing key or a non-object value becomes "N/A".
                                if (responseJson.getJSONObject("DATA").getJSONObject("data").has("50")) {
                                    JSONObject bdt = responseJson.getJSONObject("DATA").getJSONObject("data").optJSONObject("50");
                                    if (bdt != null) {
                                        AllAccountCardList.this.setBdtBalance(bdt.getString("availableBalance"));
                                    } else {
                                        AllAccountCardList.this.setBdtBalance("N/A");
                                    }
                                } else {
                                    AllAccountCardList.this.setBdtBalance("N/A");
                                }
                                if (responseJson.getJSONObject("DATA").getJSONObject("data").has("840")) {
                                    JSONObject usd = responseJson.getJSONObject("DATA").getJSONObject("data").optJSONObject("840");
                                    if (usd != null) {
                                        AllAccountCardList.this.setUsdBalance(usd.getString("availableBalance"));
                                    } else {
                                        AllAccountCardList.this.setUsdBalance("N/A");
                                    }

                                } else {
                                    AllAccountCardList.this.setUsdBalance("N/A");
                                }
                                // Readable names for known type codes; any other code is shown
                                // unchanged.
                                String type = responseJson.getJSONObject("accountInfo").getString("accTypeCode");
                                if (type.equals("CC"))
                                    type = "Credit Card";
                                else if (type.equals("DC"))
                                    type = "Debit Card";
                                else if (type.equals("PC"))
                                    type = "Prepaid Card";
                                // Balances are shown with grouping and two decimals, e.g.
                                // "12345.6" becomes "BDT 12,345.60" with an English-style default
                                // locale, while "N/A" becomes "BDT 0". A non-numeric balance
                                // throws here and goes to the failure branch below.
                                cardDetails.add(new CardInfo(
                                                    responseJson.getJSONObject("accountInfo").getString("accNo"),
                                        type,
                                        !getBdtBalance().equals("N/A") ? "BDT " + String.format("%,.2f", Double.parseDouble(AllAccountCardList.this.getBdtBalance())) : "BDT 0",
                                        !getUsdBalance().equals("N/A") ? "USD " + String.format("%,.2f", Double.parseDouble(AllAccountCardList.this.getUsdBalance())) : "USD 0",
                                        responseJson.getJSONObject("accountInfo").getString("accName")
                                ));
                                // accountNumbers.size() - 2 is the even index of the last pair;
                                // e.g. with 3 cards (size 6) the chain stops after index 4, having
                                // requested indexes 0, 2 and 4.
                                if (currentIndex == accountNumbers.size() - 2) {
                                    hideProgress();
                                    populateList(); // Calling method to populate list.
                                } else
                                    selectAccountAt(currentIndex + 2);

                            } catch (Exception e) {
                                e.toString();
                                hideProgress();
                                if (isVisible) {
                                    new SweetAlertDialog(AllAccountCardList.this, SweetAlertDialog.WARNING_TYPE)
                                            .setTitleText("Failed")
                                            .setContentText("<p>" + getResources().getString(R.string.server_error) + "</p>")
                                            .setConfirmText("OK")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.dismiss();
                                                    finish();
                                                }
                                            })
                                            .show();
                                } else {
                                    Toast.makeText(AllAccountCardList.this, "Sorry, the request cannot be processed at this moment", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void getErrorResponse(String error, String field) {
                            // Ends the chain with the back lock released; when the screen is
                            // hidden nothing else happens and the activity stays open.
                            hideProgress();
                            if (isVisible) {
                                new SweetAlertDialog(AllAccountCardList.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText("Failed")
                                        .setContentText(error)
                                        .setConfirmText("OK")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.dismiss();
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        }

                        // Left empty so the spinner shown in loadCards stays up across all chained
                        // requests, and is hidden only after the last one or on failure.
                        @Override
                        public void showProgressbar() {
                        }

                        @Override
                        public void hideProgressbar() {
                        }

                        @Override
                        public void needToLogOut() {
                            AllAccountCardList.this.handleLogout();
                        }
                    });

    }


  private String getBdtBalance() {
        return bdtBalance;
    }
    private String getUsdBalance() {
        return usdBalance;
    }
    private void setBdtBalance(String bdtBalance) {
        this.bdtBalance = bdtBalance;
    }
    private void setUsdBalance(String usdBalance) {
        this.usdBalance = usdBalance;
    }
    /**
     * Bottom sheet shown by row clicks when there is no network, instead of opening the details
     * screen.
     */
    void showInternetDialog() {
        internetDialog.show(getSupportFragmentManager(), "internet_bottom");
    }
    /**
     * Also restores "buttonAction" to "1" so handleBack lets the user leave.
     */
    void hideProgress(){
        progressBar.setVisibility(View.GONE);
        spinnerView.setVisibility(View.GONE);
        preferences.putString("buttonAction", "1");
    }
    /**
     * Sends the user to EBLSKYActivity with NEW_TASK and CLEAR_TASK, which removes this screen and
     * everything under it from the back stack. When visible, a non-cancelable alert waits for OK
     * first; when hidden, it shows a toast and redirects at once.
     */
    void handleLogout(){
        if (isVisible) {
            Dialog dialog = new SweetAlertDialog(AllAccountCardList.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Failed")
                .setContentText("<p>" + getResources().getString(R.string.server_error) + "</p>")
                .setConfirmText("OK")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        sDialog.dismiss();
                        startActivity(new Intent(AllAccountCardList.this, EBLSKYActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                });
            dialog.setCancelable(false);
            dialog.show();
        } else {
                Toast.makeText(AllAccountCardList.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(AllAccountCardList.this, EBLSKYActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }
    /**
     * A new adapter is built on each call, and exactly one of its lists is set, which puts it in
     * account or card mode.
     */
    void populateList() {
        AllAccountCardList.AccountListAdapter adapter = new AllAccountCardList.AccountListAdapter();
        if (accOrCard.equals("Acc"))
            adapter.setAccountItems(accountSummaries);
        else
            adapter.setCardItems(cardDetails);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Window width in pixels from onCreate; it stays 0 until then.
     */
    int screenWidth = 0;

    /**
     * Holds two layouts in one adapter: a non-null cardItems means card mode, otherwise account
     * mode. One of the setters must be called before the adapter is attached, because getItemCount
     * reads whichever list is set.
     */
    class AccountListAdapter extends RecyclerView.Adapter {

        List accountItems = null;
        List cardItems = null;

        public void setCardItems(List cardItems) {
            this.cardItems = cardItems;
        }

        public void setAccountItems(List accountItems) {
            this.accountItems = accountItems;
        }

        /**
         * Finds different view ids per mode; typeText is only set in card mode, where it holds the
         * USD balance.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView subtitleText;
            TextView titleText;
            TextView balanceText;
            TextView typeText;
            RelativeLayout clickableLayout;

            public ItemViewHolder(View container) {

                super(container);
                titleText = container.findViewById(R.id.text_view_1);
                subtitleText = container.findViewById(R.id.text_view_2);
                if (cardItems != null) {
                    balanceText = container.findViewById(R.id.text_view_3);
                    typeText = container.findViewById(R.id.text_view_4);
                    clickableLayout = container.findViewById(R.id.clickable_layout);
                } else {
                    balanceText = container.findViewById(R.id.text_view_3b);
                    clickableLayout = container.findViewById(R.id.clickable_layout_2);
                }
                // The division is done on ints before scaling by density, e.g. width 1080 gives
                // 1080 / 11 = 98, times density 3.0 = 294 pixels.
                subtitleText.setMaxWidth((int) (screenWidth / 11 * Resources.getSystem().getDisplayMetrics().density));
            }
        }

        public AccountListAdapter() {

        }

        @Override
        public int getItemCount() {

            if (cardItems != null)
                return cardItems.size();
            else
                return accountItems.size();
        }

        public void bindItem(ItemViewHolder holder, int position) {
            if (cardItems != null) {
                // The "Card No: " label is followed by the holder name, the subtitle shows the
                // readable card type, and the two lower fields show the BDT and USD strings.
                holder.titleText.setText("Card No: " + ((CardInfo) cardItems.get(position)).getHolderName());
                holder.subtitleText.setText(((CardInfo) cardItems.get(position)).getType());
                holder.balanceText.setText(((CardInfo) cardItems.get(position)).getBdtBalance());
                holder.typeText.setText(((CardInfo) cardItems.get(position)).getUsdBalance());
                holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!connectionHelper.isNetworkAvailable()) {
                            showInternetDialog();
                        } else {
                            Intent intent = new Intent(AllAccountCardList.this, AccountCardDetails.class);
                            intent.putExtra("isCard", true);
                            intent.putExtra("accountNum", ((CardInfo) cardItems.get(position)).getAccountNo().trim());
                            // Only the fallback text "BDT 0" or "USD 0" (a missing balance)
                            // matches here; a real zero formats as "BDT 0.00". The value is 1 when
                            // BDT is missing, 2 when only USD is missing, and 0 when both are
                            // present.
                            if (((CardInfo) cardItems.get(position)).getBdtBalance().equals("BDT 0"))
                                intent.putExtra("single", 1);
                            else if (((CardInfo) cardItems.get(position)).getUsdBalance().equals("USD 0"))
                                intent.putExtra("single", 2);
                            else
                                intent.putExtra("single", 0);
                            intent.putExtra("accName", "Card No: " + ((CardInfo) cardItems.get(position)).getHolderName().trim());
                            intent.putExtra("PC",((CardInfo) cardItems.get(position)).getType());
                            // cardDetails follows the pair order of accountNumbers, so card
                            // position p has its id at 2p + 1, e.g. position 1 reads index 3.
                            int index = (position * 2) +1;
                            intent.putExtra("accId" , (String)accountNumbers.get(index)); // Sent Acc ID
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Account rows show the number, product name and formatted balance, and open
                // AccountSummary.detailsIntent when tapped with the network up.
                holder.titleText.setText("A/C No: " + ((AccountSummary) accountItems.get(position)).getAccountNo());
                holder.subtitleText.setText(((AccountSummary) accountItems.get(position)).getProductName());
                holder.balanceText.setText(((AccountSummary) accountItems.get(position)).getBalance());
                holder.clickableLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!connectionHelper.isNetworkAvailable()) {
                            showInternetDialog();
                        } else {
                            startActivity(((AccountSummary) accountItems.get(position)).detailsIntent(AllAccountCardList.this));
                        }
                    }
                });

            }
        }

        @Override
        public AccountListAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItem;
            // The card layout carries the extra balance and type views that ItemViewHolder looks
            // up in card mode.
            if (cardItems != null)
                listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_new_info_card, parent, false);
            else
                listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.clickable_item_view, parent, false);
            AllAccountCardList.AccountListAdapter.ItemViewHolder holder = new AllAccountCardList.AccountListAdapter.ItemViewHolder(listItem);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only ItemViewHolder instances are created by onCreateViewHolder, so the cast holds.
            bindItem((ItemViewHolder) holder, position);
        }


    }

}
