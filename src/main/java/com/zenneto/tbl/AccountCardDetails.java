/*
 * Shows the detail screen for either a bank account or a card, with the mode chosen by the
 * "isCard" intent extra. onCreate binds the views, hides the rows that do not apply to the mode,
 * loads session objects through initData, wires the tab and detail buttons, and then calls
 * loadAccountInfo. For any card whose "PC" extra is not "Prepaid Card", that response handler goes
 * on to call loadCardStatement. Both responses fill shared string fields that the BDT and USD tab
 * listeners read later. The "buttonAction" preference is set to "0" by showLoading and to "1" by
 * showContent, and onBackPressed reads it to decide whether leaving is allowed.
 */
package com.zenneto.tbl;

import app.config.AppConfig;

import app.config.ReceiptFragment;

import data.AccountDetails;

import storage.PreferenceStore;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.banking.MainBarScrollFragment;
import com.zenneto.tbl.banking.banking.ShowAccountDetailsActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.auth.DialogHelper;
import app.auth.AppDataCache;
import app.auth.ConnectionHelper;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds the account or card values from the last responses in plain fields, so the
 * tab listeners can redraw the screen without another request.
 */
public class AccountCardDetails extends AppCompatActivity {

    /**
     * Created in onCreate with an empty second argument; both loadAccountInfo and
     * loadCardStatement send their requests through it.
     */
    EfPostReqWithUserCredRetrofit apiClient;
    /**
     * One parameter list shared by both requests; each request clears it before adding its own
     * pairs, so stale pairs from the other call are never sent.
     */
    List postParams = new ArrayList(20);
    JSONObject responseJson;
    /**
     * The statement fields start as "" so a tab click before the statement arrives shows empty
     * text; the bdt* and usd* fields stay null until a card response fills them, which is why the
     * tab listeners test the balance for null.
     */
    String availableBalance, dob, phone, email, accName, currencyValue = "", dueDate = "", minPayBdt = "", nextStatementDate = "",
            creditLimitBdt = "", outstandingBdt = "", creditLimitUsd = "", outstandingUsd = "", minPayUsd = "",
            accountType, accountNumber, accountNo, usdLedgerBalance, usdAvailableBalance, usdHoldAmount, usdAccountNo, usdOverdraft, usdLastTxnTime, bdtLedgerBalance, bdtAvailableBalance, bdtHoldAmount, bdtAccountNo, bdtOverdraft, bdtLastTxnTime,
            accountDataJson;
    /**
     * Set only in the card branch of loadAccountInfo, from the top-level "accountInfo.accountData"
     * string.
     */
    ContactInfo contactInfo;
    ImageView accountIcon, refreshIcon;
    private ImageView backButton;
    TextView headerTitleText, bdtTab, usdTab, titleText, accountNameText, accountTypeText,
            accountNumberText, ledgerLabel, balanceText, balanceLabel,
            currencyLabel, lastTxnText, holdAmountText, ledgerText, overdraftText, dobText,
            phoneText, emailText, currencyText, dueDateText, outstandingText, minPayText, nextStatementText,
            creditLimitText, outstandingLabel, minPayLabel, creditLimitLabel;
    ProgressBar progressBar;
    LinearLayout dobLayout, outstandingLayout, creditLimitLayout, dueDateLayout, nextStatementLayout, minPayLayout,
            lastTxnLayout, ledgerLayout, usdLayout, holdLayout, overdraftLayout;
    /**
     * Replaced in initData by the cached account list; element 0 supplies the name shown in the
     * header and the card tabs.
     */
    ArrayList accounts = new ArrayList();
    TextView detailsButton;
    AppDataCache sessionManager;
    private DialogHelper dialogHelper;
    ScrollView contentScroll;
    LinearLayout tabLayout;
    ReceiptFragment bottomSheet;
    /**
     * True between onResume and onPause; the network callbacks check it so that dialogs are shown
     * only while the screen is in the foreground.
     */
    boolean isActive = true;
    private PreferenceStore preferences;
    private ConnectionHelper connectionHelper;
    private Fragment contentFragment;
    private FragmentManager fragmentManager;
    View ledgerDivider, lastTxnDivider, dobDivider, overdraftDivider, minPayDivider, dueDateDivider, nextStatementDivider,
            outstandingDivider, creditLimitDivider, phoneDivider, accountDivider0, emailDivider, outstandingLabelDivider;

    /**
     * Static accessor that returns the instance's private connection helper; the detail-button
     * listener reaches it through this method.
     */
    static ConnectionHelper getConnectionHelper(AccountCardDetails accountCardDetails) {
        return accountCardDetails.connectionHelper;
    }

    /**
     * Static accessor that returns the instance's private preference store; the account response
     * handler writes "buttonAction" through it.
     */
    static PreferenceStore getPreferences(AccountCardDetails accountCardDetails) {
        return accountCardDetails.preferences;
    }

    /**
     * Back-button entry point; it goes through goBack to onBackPressed, so the on-screen arrow
     * obeys the same loading gate as the system back key.
     */
    static void navigateBack(AccountCardDetails accountCardDetails) {
        accountCardDetails.goBack();
    }

    private void goBack() {
        onBackPressed();
    }

    /**
     * Adds MainBarScrollFragment to fragment_container only when the container is empty, so a
     * restored activity, whose fragment comes back from saved state, does not get a second copy.
     */
    public void setupFragment() {

        fragmentManager = getSupportFragmentManager();
        contentFragment = fragmentManager.findFragmentById(
                R.id.fragment_container
        );

        if (contentFragment == null) {

            contentFragment = new MainBarScrollFragment();

            FragmentTransaction transaction =
                    fragmentManager.beginTransaction();

            transaction.add(
                    R.id.fragment_container,
                    contentFragment
            );

            transaction.commit();
        }
    }


    /**
     * Requests account or card info with "acc_number" and "type"; accountType must already be
     * "card" or "account" from onCreate, because both the request and the response handler read
     * it.
     */
    void loadAccountInfo() {
        postParams.clear();
        postParams.add(new BasicNameValuePair("acc_number", accountNumber));
        postParams.add(new BasicNameValuePair("type", accountType)); //Use account or card here

        apiClient.PostCreditCardListData(AppConfig.baseUrl + "info_pull/get_account_info", postParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String opt) {
                try {
                    responseJson = new JSONObject(opt);

                    // Parses the response by the same "isCard" extra that set accountType, so the
                    // card branch here lines up with the card branch of the UI code below.
                    if (getIntent().getBooleanExtra("isCard", false) == false) {

                        if (responseJson.getJSONObject("DATA") != null) {

                            // The account values come from DATA.accountInfo; the balance goes
                            // through AppConfig.formatAmount, while the other fields are shown as
                            // received.
                            availableBalance = AppConfig.formatAmount((responseJson.getJSONObject("DATA").getJSONObject("accountInfo").get("availableBalance")).toString());
                            accName = (responseJson.getJSONObject("DATA").getJSONObject("accountInfo").getString("accName"));
                            // Keeps the first ten characters, e.g. "1990-05-12T00:00:00" becomes
                            // "1990-05-12"; a shorter string throws
                            // StringIndexOutOfBoundsException, which the outer catch prints, and
                            // the UI update below is then skipped.
                            dob = (responseJson.getJSONObject("DATA").getJSONObject("accountInfo").getString("dob")).substring(0, 10);
                            phone = (responseJson.getJSONObject("DATA").getJSONObject("accountInfo").getString("phone"));
                            email = (responseJson.getJSONObject("DATA").getJSONObject("accountInfo").getString("email"));
                            // The literal text "null" for currency is turned into an empty label
                            // rather than shown.
                            if ((responseJson.getJSONObject("DATA").getJSONObject("accountInfo").getString("currency")).equals("null")) {
                                currencyValue = "";
                            } else
                                currencyValue = (responseJson.getJSONObject("DATA").getJSONObject("accountInfo").getString("currency"));

                        }
                    } else {

                        // Card balances sit under DATA.data, keyed per currency; the entry under
                        // key "50" fills the bdt* fields and the entry under "840" fills the usd*
                        // fields.
                        if (responseJson.getJSONObject("DATA").getJSONObject("data").has("50")) {
                            // optJSONObject gives null when the value is not an object, hence the
                            // check before the fields are read.
                            JSONObject bdtObject = responseJson.getJSONObject("DATA").getJSONObject("data").optJSONObject("50");

                            if (bdtObject != null) {
                                //initializing the CardDetails dataset for BDT
                                bdtAvailableBalance = bdtObject.getString("availableBalance");
                                bdtLedgerBalance = bdtObject.getString("ledger");
                                bdtOverdraft = bdtObject.getString("overdraft");
                                bdtHoldAmount = bdtObject.getString("holdAmount");
                                bdtAccountNo = bdtObject.getString("accNo");
                                bdtLastTxnTime = bdtObject.getString("lastTxnTime");
                            }

                        }

                        if (responseJson.getJSONObject("DATA").getJSONObject("data").has("840")) {
                            JSONObject usdObject = responseJson.getJSONObject("DATA").getJSONObject("data").optJSONObject("840");

                            if (usdObject != null) {
                                //initializing the CardDetails dataset for USD
                                usdAvailableBalance = usdObject.getString("availableBalance");
                                usdLedgerBalance = usdObject.getString("ledger");
                                usdOverdraft = usdObject.getString("overdraft");
                                usdHoldAmount = usdObject.getString("holdAmount");
                                usdAccountNo = usdObject.getString("accNo");
                                usdLastTxnTime = usdObject.getString("lastTxnTime");
                            }
                        }

                        // For cards the contact data sits in a top-level "accountInfo" object, not
                        // under DATA, and "accountData" holds it as a JSON string.
                        if (responseJson.getJSONObject("accountInfo") != null) {
                            accountNo = responseJson.getJSONObject("accountInfo").getString("accNo");
                            accountDataJson = responseJson.getJSONObject("accountInfo").getString("accountData");
                            // An empty, "[]" or "null" accountData yields a ContactInfo with blank
                            // email and mobile, so the setText calls below get "" rather than
                            // failing.
                            if (accountDataJson.equals("null") || accountDataJson.equals("[]") || accountDataJson.length() <= 0)
                                contactInfo = new ContactInfo("", "");
                            else {
                                Gson gson = new Gson();
                                // Gson maps the "EMAIL" and "MOBILE" keys of the string onto
                                // ContactInfo through its SerializedName annotations.
                                contactInfo = gson.fromJson(accountDataJson, ContactInfo.class);
                            }

                        }
                    }


                    // Account mode writes "buttonAction" = "1" at once so back navigation is
                    // allowed as soon as the values are shown.
                    if (accountType.equals("card") == false) {
                        getPreferences(AccountCardDetails.this).putString("buttonAction", "1");
                        accountNumberText.setText(accountNumber);
                        accountNameText.setText(accName);
                        dobText.setText(dob);
                        emailText.setText(email);
                        phoneText.setText(phone);
                        balanceText.setText(availableBalance);
                        currencyText.setText(currencyValue);
                    } else {

                        phoneText.setText(contactInfo.getMobile());
                        emailText.setText(contactInfo.getEmail());

                        // An "single" extra of 1 shows the USD values; any other value, including
                        // a missing extra (default 2), shows BDT.
                        if (getIntent().getIntExtra("single", 2) == 1) {

                            accountNameText.setText(((AccountDetails) accounts.get(0)).getName());
                            // Formats with thousands separators and two decimals in US style, e.g.
                            // "12345.6" becomes "12,345.60"; if the currency entry was absent the
                            // field is null, parseDouble throws, and the outer catch ends the
                            // update.
                            balanceText.setText(String.format(Locale.US, "%,.2f", Double.parseDouble(usdAvailableBalance)));
                            currencyLabel.setText("USD");
                            accountNumberText.setText(usdAccountNo);
                            holdAmountText.setText(usdHoldAmount);
                            ledgerText.setText(usdLedgerBalance);
                            lastTxnText.setText(usdLastTxnTime);
                            overdraftText.setText(usdOverdraft);
                        } else {
                            accountNameText.setText(((AccountDetails) accounts.get(0)).getName());
                            balanceText.setText(String.format(Locale.US, "%,.2f", Double.parseDouble(bdtAvailableBalance)));
                            currencyLabel.setText("BDT");
                            accountNumberText.setText(bdtAccountNo);
                            holdAmountText.setText(bdtHoldAmount);
                            ledgerText.setText(bdtLedgerBalance);
                            lastTxnText.setText(bdtLastTxnTime);
                            overdraftText.setText(bdtOverdraft);
                        }

                        // The statement request runs only for cards whose "PC" extra is not
                        // "Prepaid Card"; it runs after this response so postParams is free to be
                        // reused.
                        if (!getIntent().getStringExtra("PC").equals("Prepaid Card")) {
                            loadCardStatement();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorResponse(String errCode, String errMsg) {
                // Shows errCode as the text of the failure dialog.
                showError(errCode);
            }

            @Override
            public void needToLogOut() {
                // While the screen is in the foreground the user must confirm a non-cancelable
                // dialog; otherwise a toast is shown and the redirect happens at once.
                if (isActive) {
                    Dialog dialog = new SweetAlertDialog(AccountCardDetails.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>" + getResources().getString(R.string.not_logged_in) + "</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    sDialog.dismiss();
                                    // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                    // back from EBLSKYActivity cannot return to this screen.
                                    startActivity(new Intent(AccountCardDetails.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();

                } else {
                    Toast.makeText(AccountCardDetails.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AccountCardDetails.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }
            }

            @Override
            public void showProgressbar() {
                // Hides content, shows the spinner and blocks back navigation until
                // hideProgressbar runs.
                showLoading();
            }

            @Override
            public void hideProgressbar() {
                showContent();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving is allowed once content has loaded ("buttonAction" is "1") or when there is no
        // network; otherwise the user is asked to wait.
        if (preferences.getString("buttonAction").equals("1") || connectionHelper.isNetworkAvailable() == false) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after setContentView; setupFragment also needs the layout's
        // fragment_container.
        setContentView(R.layout.activity_account_card_detail);

        // Shown by the detail button when there is no network.
        bottomSheet = new ReceiptFragment();

        setupFragment();

        accountIcon = (ImageView) findViewById(R.id.bmbAccountIcon);
        headerTitleText = (TextView) findViewById(R.id.headerTitle);
        tabLayout = (LinearLayout) findViewById(R.id.tabLayout);
        bdtTab = (TextView) findViewById(R.id.bdtTab);
        usdTab = (TextView) findViewById(R.id.usdTab);
        titleText = (TextView) findViewById(R.id.titleText);
        backButton = (ImageView) findViewById(R.id.backButton);
        contentScroll = (ScrollView) findViewById(R.id.contentScroll);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        accountNameText = (TextView) findViewById(R.id.bmb_accountName);
        accountTypeText = (TextView) findViewById(R.id.bmb_typeText);
        accountNumberText = (TextView) findViewById(R.id.bmb_accountNumber);
        ledgerLabel = (TextView) findViewById(R.id.ledgerBalanceLabel);
        balanceText = (TextView) findViewById(R.id.availableBalanceText);
        balanceLabel = (TextView) findViewById(R.id.avaibleBalanceLabel);
        currencyLabel = (TextView) findViewById(R.id.bmb_currency);
        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);
        lastTxnText = (TextView) findViewById(R.id.lastTxnText);
        holdAmountText = (TextView) findViewById(R.id.holdAmountText);
        ledgerText = (TextView) findViewById(R.id.ledgerText);
        overdraftText = (TextView) findViewById(R.id.overdraftText);
        dobText = (TextView) findViewById(R.id.DateOfBirthText);
        phoneText = (TextView) findViewById(R.id.PhoneText);
        emailText = (TextView) findViewById(R.id.EmailText);
        dobLayout = (LinearLayout) findViewById(R.id.dateOfBirthLayout);
        usdLayout = (LinearLayout) findViewById(R.id.usdLayout);
        ledgerLayout = (LinearLayout) findViewById(R.id.ledgerLayout);
        lastTxnLayout = (LinearLayout) findViewById(R.id.lastTxnLayout);
        dobLayout = (LinearLayout) findViewById(R.id.dateOfBirthLayout);
        holdLayout = (LinearLayout) findViewById(R.id.holdLayout);
        currencyText = (TextView) findViewById(R.id.bmb_currency);
        ledgerDivider = findViewById(R.id.ledgerDivider);
        lastTxnDivider = findViewById(R.id.lastTxnDivider);
        overdraftDivider = findViewById(R.id.overdraftDivider);
        minPayDivider = findViewById(R.id.minPayDivider);
        dobDivider = findViewById(R.id.dobDivider);
        phoneDivider = findViewById(R.id.phDivider);
        accountDivider0 = findViewById(R.id.accountDivider0);
        overdraftLayout = (LinearLayout) findViewById(R.id.overdraftLayout);
        emailDivider = findViewById(R.id.emailDivider);
        creditLimitText = (TextView) findViewById(R.id.creditLimitText);
        dueDateLayout = (LinearLayout) findViewById(R.id.dueDateLayout);
        outstandingDivider = findViewById(R.id.outStandingDivider);
        outstandingLabel = (TextView) findViewById(R.id.outStandingLabel);
        creditLimitLabel = (TextView) findViewById(R.id.creditLimitLabel);
        minPayLabel = (TextView) findViewById(R.id.minPayLabel);
        nextStatementText = (TextView) findViewById(R.id.nextStatementText);
        creditLimitLayout = (LinearLayout) findViewById(R.id.creditLimitLayout);
        creditLimitDivider = findViewById(R.id.creditLimitDivider);
        outstandingText = (TextView) findViewById(R.id.outStandingText);
        nextStatementLayout = (LinearLayout) findViewById(R.id.nextStatementLayout);
        outstandingLabelDivider = findViewById(R.id.outStandingLabelDivider);
        dueDateText = (TextView) findViewById(R.id.dueDateText);
        outstandingLayout = (LinearLayout) findViewById(R.id.outStandingLayout);
        nextStatementDivider = findViewById(R.id.nextStatementDivider);
        minPayText = (TextView) findViewById(R.id.minPayText);
        minPayLayout = (LinearLayout) findViewById(R.id.minPayLayout);
        dueDateDivider = findViewById(R.id.dueDateDivider);

        detailsButton = (TextView) findViewById(R.id.viewDetailButton);
        refreshIcon = (ImageView) findViewById(R.id.refreshIcon);

        // The refresh icon is only a loading indicator here; showLoading and showContent change
        // its visibility, and it has no click handler.
        refreshIcon.setOnClickListener(null);
        apiClient = new EfPostReqWithUserCredRetrofit(AccountCardDetails.this, "");
        if (getIntent() != null) {
            // "accountNum" is the key sent as acc_number; "accName" titles the screen and is
            // passed on as "header".
            accountNumber = getIntent().getStringExtra("accountNum");
            titleText.setText(getIntent().getStringExtra("accName"));
            // Card mode hides the account-only rows (date of birth, ledger, hold, overdraft, last
            // transaction, USD block) and keeps the statement rows.
            if (getIntent().getBooleanExtra("isCard", false) != false) {
                accountType = "card";
                dobLayout.setVisibility(View.GONE);
                minPayDivider.setVisibility(View.GONE);
                accountIcon.setVisibility(View.GONE);
                accountTypeText.setVisibility(View.GONE);
                phoneDivider.setVisibility(View.GONE);
                accountNameText.setVisibility(View.GONE);
                accountDivider0.setVisibility(View.GONE);
                dobDivider.setVisibility(View.GONE);
                emailDivider.setVisibility(View.GONE);
                ledgerLabel.setVisibility(View.GONE);
                accountNumberText.setVisibility(View.GONE);
                balanceLabel.setText("Available Balance");
                lastTxnLayout.setVisibility(View.GONE);
                overdraftLayout.setVisibility(View.GONE);
                nextStatementDivider.setVisibility(View.GONE);
                usdLayout.setVisibility(View.GONE);
                ledgerDivider.setVisibility(View.GONE);
                ledgerLayout.setVisibility(View.GONE);
                overdraftDivider.setVisibility(View.GONE);
                lastTxnDivider.setVisibility(View.GONE);
                holdLayout.setVisibility(View.GONE);
                // Here a missing "single" extra defaults to -1, so the tabs stay visible; with 1
                // or 2 only one currency is shown and the tabs are hidden.
                if (getIntent().getIntExtra("single", -1) == 1 || getIntent().getIntExtra("single", -1) == 2) {
                    tabLayout.setVisibility(View.GONE);
                }

            } else {
                // Account mode has no currency tabs and hides all card and statement rows.
                tabLayout.setVisibility(View.GONE);
                accountType = "account";
                usdLayout.setVisibility(View.GONE);
                holdLayout.setVisibility(View.GONE);
                lastTxnLayout.setVisibility(View.GONE);
                ledgerLayout.setVisibility(View.GONE);
                ledgerDivider.setVisibility(View.GONE);
                lastTxnDivider.setVisibility(View.GONE);
                dobDivider.setVisibility(View.GONE);
                overdraftDivider.setVisibility(View.GONE);
                dueDateLayout.setVisibility(View.GONE);
                outstandingDivider.setVisibility(View.GONE);
                minPayLayout.setVisibility(View.GONE);
                dueDateDivider.setVisibility(View.GONE);
                outstandingLabelDivider.setVisibility(View.GONE);
                nextStatementLayout.setVisibility(View.GONE);
                nextStatementDivider.setVisibility(View.GONE);
                outstandingLayout.setVisibility(View.GONE);
                creditLimitDivider.setVisibility(View.GONE);
                creditLimitLayout.setVisibility(View.GONE);
            }

        }
        // Must run before loadAccountInfo, because showLoading writes to preferences and the card
        // branch reads accounts, both of which initData sets.
        initData();

        detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offline, the bottom sheet is shown instead of opening the detail screen.
                if (getConnectionHelper(AccountCardDetails.this).isNetworkAvailable() == false) {
                    bottomSheet.show(getSupportFragmentManager(), "internet_bottom");
                } else {
                    if (getIntent() != null) {
                        Intent intent = new Intent(AccountCardDetails.this, ShowAccountDetailsActivity.class);
                        // The extras are renamed for the next screen: "accountNum" goes as
                        // "account_num" and "accName" as "header".
                        intent.putExtra("account_num", getIntent().getStringExtra("accountNum"));
                        intent.putExtra("isCard", getIntent().getBooleanExtra("isCard", false));
                        intent.putExtra("header", getIntent().getStringExtra("accName"));
                        startActivity(intent);
                    }
                }
            }
        });

        // Switches the card view to USD by moving the active border and rewriting every value and
        // label from the usd* and *Usd fields.
        usdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountNameText.setText(((AccountDetails) accounts.get(0)).getName());
                bdtTab.setBackground(null);
                usdTab.setBackground(getResources().getDrawable(R.drawable.active_tab_border));
                // Only the balance is checked for null, because parseDouble would throw on it;
                // setText accepts the other null fields.
                balanceText.setText(usdAvailableBalance == null ? "" : String.format(Locale.US, "%,.2f", Double.parseDouble(usdAvailableBalance)));
                currencyLabel.setText("USD");
                accountNumberText.setText(usdAccountNo);
                holdAmountText.setText(usdHoldAmount);
                ledgerText.setText(usdLedgerBalance);
                lastTxnText.setText(usdLastTxnTime);
                overdraftText.setText(usdOverdraft);
                minPayText.setText(minPayUsd);
                outstandingText.setText(outstandingUsd);
                creditLimitText.setText(creditLimitUsd);
                minPayLabel.setText("Minimum Pay USD");
                outstandingLabel.setText("OutStanding USD");
                creditLimitLabel.setText("Credit Limit USD");
            }
        });

        // Mirror of the USD tab: moves the active border to BDT and shows the bdt* and *Bdt
        // fields.
        bdtTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountNameText.setText(((AccountDetails) accounts.get(0)).getName());
                usdTab.setBackground(null);
                bdtTab.setBackground(getResources().getDrawable(R.drawable.active_tab_border));
                balanceText.setText(bdtAvailableBalance == null ? "" : String.format(Locale.US, "%,.2f", Double.parseDouble(bdtAvailableBalance)));
                currencyLabel.setText("BDT");
                accountNumberText.setText(bdtAccountNo);
                holdAmountText.setText(bdtHoldAmount);
                ledgerText.setText(bdtLedgerBalance);
                lastTxnText.setText(bdtLastTxnTime);
                overdraftText.setText(bdtOverdraft);
                minPayLabel.setText("Minimum Pay BDT");
                outstandingLabel.setText("OutStanding BDT");
                creditLimitLabel.setText("Credit Limit BDT");
                minPayText.setText(minPayBdt);
                outstandingText.setText(outstandingBdt);
                creditLimitText.setText(creditLimitBdt);
            }
        });
        // Started last, after every view and listener is ready for the response.
        loadAccountInfo();
    }

    /**
     * Email and mobile parsed from the card's accountData string; the constructor builds the blank
     * value used when that string is empty.
     */
    class ContactInfo {
        @SerializedName("EMAIL")
        @Expose
        private String eMAIL;
        @SerializedName("MOBILE")
        @Expose
        private String mOBILE;

        public ContactInfo(String email, String mobile) {
            this.eMAIL = email;
            this.mOBILE = mobile;
        }

        public String getEmail() {
            return eMAIL;
        }

        public String getMobile() {
            return mOBILE;
        }

    }


    @Override
    protected void onPause() {
        // Cleared so that callbacks arriving in the background skip their dialogs; showError then
        // shows nothing, and a logout redirects without asking.
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // dialogHelper is created in initData during onCreate, so it exists here; each return to
        // the screen restarts the session timer.
        dialogHelper.resetSessionTimer(getApplicationContext());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key press also restarts the session timer.
        dialogHelper.resetSessionTimer(getApplicationContext());
    }

    /**
     * Fetches statement figures for a card by its "accId" extra and stores both currencies so the
     * tab listeners can switch between them without a new request.
     */
    void loadCardStatement() {

        postParams.clear();
        postParams.add(new BasicNameValuePair("accId", getIntent().getStringExtra("accId")));
        postParams.add(new BasicNameValuePair("type", "card"));
        apiClient.PostCreditCardListData(AppConfig.baseUrl + "api_cards/card_statement_cms", postParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String opt) {
                try {
                    JSONObject jsonData = (new JSONObject(opt)).getJSONObject("DATA");
                    // getDouble plus "" gives Java's double text, e.g. 50000 becomes "50000.0";
                    // unlike the balance, these values are not grouped or rounded.
                    creditLimitBdt = jsonData.getDouble("credit_limit_bdt") + "";
                    creditLimitUsd = jsonData.getDouble("credit_limit_usd") + "";
                    minPayBdt = jsonData.getDouble("min_pay_bdt") + "";
                    minPayUsd = jsonData.getDouble("min_pay_usd") + "";
                    outstandingBdt = jsonData.getDouble("current_outstanding_bdt") + "";
                    outstandingUsd = jsonData.getDouble("current_outstanding_usd") + "";
                    dueDate = jsonData.getString("due_date");
                    nextStatementDate = jsonData.getString("next_statement_date");
                    dueDateText.setText(dueDate);
                    nextStatementText.setText(nextStatementDate);
                    // Uses the same "single" rule as loadAccountInfo: 1 means USD, anything else
                    // BDT, so the statement matches the balance shown.
                    if (getIntent().getIntExtra("single", 2) == 1) {
                        minPayText.setText(minPayUsd);
                        outstandingText.setText(outstandingUsd);
                        creditLimitText.setText(creditLimitUsd);
                        minPayLabel.setText("Minimum Pay USD");
                        outstandingLabel.setText("Current OutStanding USD");
                        creditLimitLabel.setText("Credit Limit USD");
                    } else {
                        minPayLabel.setText("Minimum Pay BDT");
                        outstandingLabel.setText("Current OutStanding BDT");
                        creditLimitLabel.setText("Credit Limit BDT");
                        minPayText.setText(minPayBdt);
                        outstandingText.setText(outstandingBdt);
                        creditLimitText.setText(creditLimitBdt);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void getErrorResponse(String errCode, String errMsg) {
                showError(errCode);
            }

            @Override
            public void needToLogOut() {
                if (isActive) {
                    Dialog dialog = new SweetAlertDialog(AccountCardDetails.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Failed")
                            .setContentText("<p>" + getResources().getString(R.string.not_logged_in) + "</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    sDialog.dismiss();
                                    startActivity(new Intent(AccountCardDetails.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();
                                }
                            });
                    dialog.setCancelable(false);
                    dialog.show();

                } else {
                    Toast.makeText(AccountCardDetails.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(AccountCardDetails.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    finish();
                }
            }

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void hideProgressbar() {
                showContent();
            }
        });
    }

    /**
     * Reverses showLoading and sets "buttonAction" to "1", which is what lets onBackPressed finish
     * the activity.
     */
    void showContent() {

        contentScroll.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
        preferences.putString("buttonAction", "1");
    }

    /**
     * Gets the session cache, preference store, connectivity helper and dialog helper; every later
     * call that uses these fields depends on this running first.
     */
    public void initData() {
        sessionManager = AppDataCache.getInstance();
        preferences = new PreferenceStore(this);
        connectionHelper = new ConnectionHelper(this);

        dialogHelper = new DialogHelper();
        accounts = sessionManager.getAccountEntries();
        // With no cached accounts the session is cleared and an alert sends the user to
        // EBLSKYActivity; the header title is then skipped.
        if (accounts.isEmpty()) {

            sessionManager.clearAll();
            dialogHelper.showAlertAndRedirect(AccountCardDetails.this, getResources().getString(R.string.not_login), getResources().getString(R.string.not_logged_in), "OK", false, EBLSKYActivity.class);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack(AccountCardDetails.this);
            }
        });
        if (!accounts.isEmpty()) {
            // The header shows the name of the first cached account, not the title passed in the
            // intent.
            headerTitleText.setText(((AccountDetails) accounts.get(0)).getName());
        }
    }

    /**
     * Sets "buttonAction" to "0" so back navigation is refused while a request is running.
     */
    void showLoading() {
        contentScroll.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.VISIBLE);
        preferences.putString("buttonAction", "0");
    }

    void showError(String errMsg) {
        // Shown only in the foreground; confirming the dialog closes this screen.
        if (isActive) {
            new SweetAlertDialog(AccountCardDetails.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Failed")
                    .setContentText(errMsg)
                    .setConfirmText("OK")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {

                            sweetAlertDialog.dismiss();
                            finish();
                        }
                    }).show();
        }
    }
}
