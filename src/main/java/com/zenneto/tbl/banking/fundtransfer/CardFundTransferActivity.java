/*
 * Lets the user move money from one of their own accounts or cards to another account, card, saved
 * beneficiary or registered biller. The integer "key_extra" intent extra picks the mode. Own
 * accounts come from the shared AppDataCache and fill two spinners whose first entry is a
 * placeholder. Picking a source fetches its balance, and in mode 3 it rebuilds the other spinner
 * so one account cannot sit on both sides. Continue validates the form and shows a summary, and
 * confirm requests an OTP; a good OTP result makes submitTransfer post the transfer and open
 * SuccessFailedActivity. Every request method shares the requestParams list and reports progress
 * through showLoading and hideLoading, which set the stored "buttonAction" flag that onBackPressed
 * reads.
 */
package com.zenneto.tbl.banking.fundtransfer;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import ui.PaymentResultFragment;

import data.AccountDetails;
import data.AccountItem;
import data.BeneficiaryItem;
import storage.PreferenceStore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;
import com.zenneto.tbl.SuccessFailedActivity;
import com.zenneto.tbl.banking.FundTransferOtpActivity;
import com.zenneto.tbl.banking.register.RegisterOTPActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.auth.AmountTextWatcher;
import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters2.AccountSpinnerAdapter;
import adapters2.ChargeCalculator;
import adapters2.OtpHelper;

public class CardFundTransferActivity extends AppCompatActivity {

    Button continueButton, requestOtpButton;
    private Spinner sourceSpinner, destinationSpinner;
    private ProgressBar progressBar;
    LinearLayout successLayout, failureLayout, destinationLayout;
    private TextView balanceTV, summary, fromValue, toValue, availableBalance, availableBL, totalTV;
    ImageView emailIcon, smsIcon, loadingIcon;
    AccountItem[] sourceItems, destinationItems;
    ScrollView formScroll;
    DecimalFormat df;
    JSONObject jsonResponse = null;
    /**
     * isActive is true between onResume and onPause and decides whether alerts may be shown.
     * destinationCalled and sourceCalled are set just before a spinner gets a rebuilt adapter, so
     * the selection event that follows does not rebuild the opposite list in turn; each listener
     * clears its flag after one pass. sourceCheckPre marks that the source spinner was restored to
     * the previous account, so its balance is not fetched again.
     */
    boolean isActive = true, destinationCalled = false, sourceCalled = false, sourceCheckPre = false;
    EfPostReqWithUserCredRetrofit postRequest;
    ReceiptFragment mBottomSheetDialogFragment;
    ConnectionHelper connHelper;
    InputMethodManager imm;
    boolean emailSelected = false, smsSelected = false;
    AccountSpinnerAdapter sourceAdapter, destinationAdapter;
    ImageView selectionIcon;
    CardView successCard;
    RelativeLayout headerLayout;
    private RelativeLayout resultLayout;
    private Fragment resultFragment;
    /**
     * The source and destination lists each start with a placeholder at index 0, so a selected
     * position of 0 means nothing is chosen; validateInput and both listeners rely on that.
     * accountList is the full cached list the other two are filtered from.
     */
    ArrayList<AccountItem> sAccountList = new ArrayList<>(), dAccountList = new ArrayList<>(), accountList = new ArrayList<>();
    ArrayList<AccountDetails> accountDetails = new ArrayList<>();
    AmountTextWatcher mWatcher;
    private EditText amountInput, narrationInput, beneficiaryET;
    PreferenceStore preferenceStore;
    /**
     * requestUrl is reassigned by the confirm button before each OTP request, and submitTransfer
     * posts to whatever it holds at that moment.
     */
    String requestUrl = "", accountInquiryUrl = "", summaryUrl;
    DialogHelper dialogHelper = new DialogHelper();
    AppDataCache dataCache;
    private int intentId;
    private List<BeneficiaryItem> beneficiaries;
    private BeneficiaryAdapter beneficiaryAdapter;
    /**
     * One list is reused by every request method: each clears it and refills it just before its
     * post.
     */
    List requestParams = new ArrayList<>(20);

    String transferStatus, transactionReference, refNo, token, amount, type;
    String fromAccountNumber, accType, fromLabel, toAccount, toLabel, narration, enteredAmount, billerCode, currency;
    private String accId, amtValue, title, msg, channel, otpId, otpCode;
    /**
     * toAccountNumber is the value sent as to_account or biller_register_id. selectedAccId records
     * the chosen source id in mode 1, selectedSourceId in the other modes.
     */
    String selectedAccId = "", toAccountNumber = "", selectedSourceId = "", destinationRegisterId = "";
    String accountNumber = "", name = "", nickName = "", receiverName = "", receiverRoutingNo = "",
            receiverBranchName = "", receiverDistrictName = "", receiverBankName = "", trnType = "",
            accountRegisterId = "";
    String fee, vat;
    /**
     * Starts as "0.0" so Double.parseDouble in the summary has a number even before any balance
     * reply arrives.
     */
    String availableBal = "0.0";
    /**
     * The previously selected destination and source numbers, used to reselect the same entry
     * after a list is rebuilt; dIndex and sIndex carry the position found and return to 0 once
     * applied.
     */
    private String preDestination = "", preSource = "";
    private int dIndex = 0, sIndex = 0;

    @Override
    public void onBackPressed() {
        // "buttonAction" is "0" while a request runs and "1" otherwise, so back is refused only
        // while loading with a network present; without a network it goes through even during a
        // load.
        if (!preferenceStore.getString("buttonAction").equals("1") && connHelper.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        } else {
            // With the form showing, back ends the activity. Separately, a hidden failure layout
            // also ends it, while a visible one makes back swap the result layout out for the
            // form.
            if (formScroll.getVisibility() == View.VISIBLE) {
                finish();
            }
            if (failureLayout.getVisibility() == View.GONE) {
                finish();
            } else {
                resultLayout.setVisibility(View.GONE);
                formScroll.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPause() {
        // Cleared here so the request callbacks, which check it, do not open dialogs while the
        // activity is in the background.
        isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        isActive = true;
        super.onResume();
        // The DialogHelper session timer restarts on each return to the screen and, through
        // onUserInteraction, on every touch.
        dialogHelper.resetSessionTimer(getApplicationContext());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        dialogHelper.resetSessionTimer(getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_to_account_fund_transfer);

        headerLayout = findViewById(R.id.header);
        successLayout = findViewById(R.id.success_layout);
        failureLayout = findViewById(R.id.failure_layout);
        successCard = findViewById(R.id.success_card);
        mBottomSheetDialogFragment = new ReceiptFragment();

        df = new DecimalFormat("#.##");

        postRequest = new EfPostReqWithUserCredRetrofit(this, "");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Mode selector read throughout: 0 loads saved beneficiaries, 2 offers non-account
        // destinations, 3 pairs own accounts on both sides, and 4 pays a registered biller. A
        // missing extra gives 1. billerCode and currency are read only on mode 4 paths.
        intentId = getIntent().getIntExtra("key_extra", 1);
        billerCode = getIntent().getStringExtra("billerCode");
        currency = getIntent().getStringExtra("currency");

        // initViews must run before initData: it creates preferenceStore, connHelper and the
        // source adapter, which initData binds, and the spinners that initData gives listeners.
        initViews();
        setupAmountWatcher();
        setupButtons();
        setupBackButton();

        initData();
        // When the stored cfId is the text "null", initData runs a second time, rebinding the
        // adapters and listeners and repeating the mode 0 beneficiary fetch or the mode 4 biller
        // fetch or warning.
        if (!preferenceStore.getString("cfId").equals("null")) {
            onCfIdPresent();
        } else {
            initData();
        }
    }

    // Nothing extra is done when a cfId is stored.
    public void onCfIdPresent() {
    }

    public void initViews() {

        // The preference store is created here, before any other method reads it, and
        // "buttonAction" is reset to the idle "1" on each start.
        preferenceStore = new PreferenceStore(this);
        token = preferenceStore.getString("token");
        preferenceStore.putString("buttonAction", "1");

        connHelper = new ConnectionHelper(this);

        smsIcon = (ImageView) findViewById(R.id.sms_icon);
        emailIcon = (ImageView) findViewById(R.id.email_icon);
        sourceSpinner = (Spinner) findViewById(R.id.source_account_spinner);
        destinationSpinner = (Spinner) findViewById(R.id.destination_account_spinner);
        loadingIcon = (ImageView) findViewById(R.id.loading_icon);

        formScroll = (ScrollView) findViewById(R.id.form_scroll_view);
        loadingIcon.setOnClickListener(null);

        resultLayout = (RelativeLayout) findViewById(R.id.result_layout);

        progressBar = (ProgressBar) findViewById(R.id.spinner);

        requestUrl = AppConfig.baseUrl + "fund_transfer/inter_bank_transfer";
        summaryUrl = AppConfig.baseUrl + "info_pull/get_account_summary";
        dataCache = AppDataCache.getInstance();
        accountDetails = dataCache.getAccountEntries();
        accountList = dataCache.getAccountRecords();

        sAccountList.clear();
        dAccountList.clear();

        // The placeholder label is matched case-insensitively in the source listener, so even the
        // initial placeholder selection triggers a destination rebuild in mode 3.
        sAccountList.add(new AccountItem("", "", "Select Source", "", "", "", ""));

        if (intentId == 3 || intentId == 2) {
            dAccountList.add(new AccountItem("", "", "Select Destination", "", "", "", ""));
        }

        // Mode filters: modes 3, 0 and 1 take source-enabled items that are of type account_number
        // or have product code PC or CC. Modes 2 and 4 take only source-enabled items of type
        // account_number. Mode 2 also sends any other item that is destination-enabled and not of
        // type account_number to the destination list. Mode 3's destinations are built later by
        // populateAccountSpinner.
        for (int i = 0; i < accountList.size(); i++) {

            if (intentId == 3) {
                if (accountList.get(i).getSourceFlag().equals("1") &&
                        (accountList.get(i).getAccountType().equals("account_number") || accountList.get(i).getProductCode().equals("PC") || accountList.get(i).getProductCode().equals("CC"))) {
                    sAccountList.add(new AccountItem(accountList.get(i).getAccountType(), accountList.get(i).getAccountNumber(), accountList.get(i).getLabel(), accountList.get(i).getAccountId(), accountList.get(i).getAccountNumber(), accountList.get(i).getDestinationFlag(), accountList.get(i).getSourceFlag()));
                }
            } else if (intentId == 2 || intentId == 4) {
                if (accountList.get(i).getSourceFlag().equals("1") && accountList.get(i).getAccountType().equals("account_number")) {
                    sAccountList.add(new AccountItem(accountList.get(i).getAccountType(), accountList.get(i).getAccountNumber(), accountList.get(i).getLabel(), accountList.get(i).getAccountId(), accountList.get(i).getAccountNumber(), accountList.get(i).getDestinationFlag(), accountList.get(i).getSourceFlag()));
                } else {
                    if (intentId == 2) {
                        if (accountList.get(i).getDestinationFlag().equals("1") && !accountList.get(i).getAccountType().equals("account_number")) {
                            dAccountList.add(new AccountItem(accountList.get(i).getAccountType(), accountList.get(i).getAccountNumber(), accountList.get(i).getLabel(), accountList.get(i).getAccountId(), accountList.get(i).getAccountNumber(), accountList.get(i).getDestinationFlag(), accountList.get(i).getSourceFlag()));
                        }
                    }
                }
            } else {
                if (accountList.get(i).getSourceFlag().equals("1") &&
                        (accountList.get(i).getAccountType().equals("account_number") || accountList.get(i).getProductCode().equals("PC") || accountList.get(i).getProductCode().equals("CC"))) {
                    sAccountList.add(new AccountItem(accountList.get(i).getAccountType(), accountList.get(i).getAccountNumber(), accountList.get(i).getLabel(), accountList.get(i).getAccountId(), accountList.get(i).getAccountNumber(), accountList.get(i).getDestinationFlag(), accountList.get(i).getSourceFlag()));
                }
            }
        }

        // The array is what the adapter shows and what the later length checks count; it is
        // rebuilt whenever sAccountList changes.
        sourceItems = sAccountList.toArray(new AccountItem[sAccountList.size()]);
        sourceAdapter = new AccountSpinnerAdapter(this, R.layout.dropdown_item, sourceItems, sourceSpinner);

        // Only mode 2 has a destination adapter at this point. Mode 4 gets one from
        // fetchRegisteredBillers, mode 3 from populateAccountSpinner, and mode 0 uses the
        // BeneficiaryAdapter built in fetchBeneficiaries.
        if (intentId == 2) {
            destinationItems = dAccountList.toArray(new AccountItem[dAccountList.size()]);
            destinationAdapter = new AccountSpinnerAdapter(this, R.layout.dropdown_item, destinationItems, destinationSpinner);
        }

        balanceTV = findViewById(R.id.txt_1);
        summary = findViewById(R.id.summary_tv);
        fromValue = findViewById(R.id.from_tv);
        toValue = findViewById(R.id.to_tv);
        availableBalance = findViewById(R.id.available_balance_tv);
        availableBL = findViewById(R.id.available_bl_tv);
        totalTV = findViewById(R.id.total_tv);

        title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.toolbar_name)).setText(title);

        amountInput = (EditText) findViewById(R.id.amount_et);

        narrationInput = (EditText) findViewById(R.id.narration_et);

        beneficiaryET = (EditText) findViewById(R.id.beneficiary_et);

        destinationLayout = findViewById(R.id.destination_layout);
        // In modes 2 and 3 the destination_layout view is hidden, yet validateInput still reads
        // the destination spinner's position.
        if (intentId == 3 || intentId == 2) {
            destinationLayout.setVisibility(View.GONE);
        }

        setupOtpChannelButtons();
    }

    void handleLogout() {
        if (isActive) {
            // While the screen is in the foreground, the user must confirm a non-cancelable
            // token-expired dialog; otherwise only a toast appears. Both paths start
            // EBLSKYActivity with NEW_TASK and CLEAR_TASK, which empties the task's back stack,
            // and then finish this activity.
            Dialog dialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Failed")
                    .setContentText("<p>" + getResources().getString(R.string.token_expired_msg) + "</p>")
                    .setConfirmText("OK")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            sDialog.dismiss();
                            startActivity(new Intent(CardFundTransferActivity.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    });
            dialog.setCancelable(false);
            dialog.show();
        } else {
            Toast.makeText(this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    public void setupBackButton() {
        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow goes through the same rules as the system back key.
                onBackPressed();
            }
        });
    }

    public void setupButtons() {

        continueButton = (Button) findViewById(R.id.btn_continue);
        requestOtpButton = (Button) findViewById(R.id.btn_confirm);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                imm.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
                new StringBuilder().append(selectedSourceId).append(" --  ").append(toAccountNumber);
                // Without a network, only the ReceiptFragment bottom sheet is shown and no
                // validation runs.
                if (!connHelper.isNetworkAvailable()) {
                    showInternetDialog();
                }

                else if (validateInput()) {
                    // amount keeps the trimmed text that submitTransfer sends and that the balance
                    // math subtracts, so it must parse as a double here.
                    amount = amountInput.getText().toString().trim();
                    narration = narrationInput.getText().toString();
                    enteredAmount = amount;
                    formScroll.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    // The heading shows the name of the first cached AccountDetails entry, so that
                    // list must not be empty when continue is pressed.
                    summary.setText(accountDetails.get(0).getName());

                    LinearLayout charge = (LinearLayout) findViewById(R.id.fee);
                    // For sources of type account_number, no fee is shown and the total equals the
                    // amount. The remaining balance uses the "#.##" format, which drops trailing
                    // zeros: 1000 available minus 250.5 gives "749.5", and minus 250 gives "750".
                    if (accType.equals("account_number")) {
                        fromValue.setText(fromAccountNumber);
                        toValue.setText(toAccount);

                        charge.setVisibility(View.GONE);
                        availableBalance.setText("BDT " + AppConfig.formatAmount(availableBal));
                        availableBL.setText("BDT " + df.format(Double.parseDouble(availableBal) - Double.parseDouble(amount)));
                        totalTV.setText("BDT " + amount);
                    } else {
                        fromValue.setText(fromLabel);
                        toValue.setText(toLabel);
                        // Only prepaid and credit card sources fill the fee rows and totals; other
                        // card types leave them as they were. fee and vat are the rate strings
                        // stored by fetchAccountBalance. The row is hidden only when the fee text
                        // is exactly "0", so "0.0" still shows it.
                        if(Objects.equals(accType, "prepaid_card") || Objects.equals(accType, "credit_card")){
                            TextView chargeRate = (TextView) findViewById(R.id.fee_rate_tv);
                            TextView vatRate = (TextView) findViewById(R.id.tax_rate_tv);
                            TextView chargeValue = (TextView) findViewById(R.id.fee_tv);
                            TextView taxValue = (TextView) findViewById(R.id.tax_tv);

                            chargeRate.setText(fee + " %");
                            vatRate.setText(vat + " %");

                            if (fee.equals("0")) {
                                charge.setVisibility(View.GONE);
                            } else {
                                charge.setVisibility(View.VISIBLE);
                            }

                            ChargeCalculator chargeCalculator = new ChargeCalculator();
                            // ChargeCalculator returns a map keyed "total", "charge" and "vat".
                            // The total, cast to Double, is subtracted from the available balance
                            // to show what remains.
                            Map totals = chargeCalculator.calculateTotals(Double.valueOf(amountInput.getText().toString().trim()), Double.valueOf(fee),Double.valueOf(vat));

                            totalTV.setText("BDT " + AppConfig.formatAmount(String.valueOf(totals.get("total"))));
                            availableBalance.setText("BDT " + AppConfig.formatAmount(availableBal));
                            availableBL.setText("BDT " + AppConfig.formatAmount((df.format(Double.parseDouble(availableBal) - ((Double) totals.get("total"))))));

                            chargeValue.setText("BDT "+ totals.get("charge").toString());
                            taxValue.setText("BDT "+totals.get("vat").toString());

                        }
                    }
                }
            }
        });
        requestOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The submit URL is fixed here, before the OTP request. It is bill payment in mode
                // 4, card transfer when the source type is not account_number, and account
                // transfer otherwise. submitTransfer posts to it, and the mode 0 OTP screen
                // receives it without the base URL.
                if(intentId == 4){
                    requestUrl = AppConfig.baseUrl+"api_bills_pay/pay_bill";
                }
                else if (!accType.equals("account_number")) {
                    requestUrl = AppConfig.baseUrl + "api_cards/card_to_account_transfer";
                }else{
                    requestUrl = AppConfig.baseUrl + "fund_transfer/inter_bank_transfer";
                }
                requestOtp();
            }
        });

    }

    /**
     * Paired with showLoading through every request callback; the "1" written here is what lets
     * onBackPressed proceed.
     */
    void hideLoading() {
        loadingIcon.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        preferenceStore.putString("buttonAction", "1");
    }

    void showInternetDialog() {
        mBottomSheetDialogFragment.show(getSupportFragmentManager(), "internet_bottom");
    }

    void showLoading() {
        loadingIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        preferenceStore.putString("buttonAction", "0");
    }


    private void setupAmountWatcher() {
        mWatcher = new AmountTextWatcher();
        mWatcher.attach(amountInput);
    }

    public void setupDestinationSpinnerListener() {

        destinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Modes 0 and 1 read BeneficiaryItem rows, and every other mode reads AccountItem
                // rows from destinationAdapter. preDestination is stored so populateAccountSpinner
                // can reselect this entry after a rebuild.
                if (intentId != 1&&intentId != 0) {

                    AccountItem item = (AccountItem) destinationAdapter.getItem(position);
                    toAccount = item.getAccountNumber();
                    toLabel = item.getLabel();
                    preDestination = item.getAccountNumber();
                    destinationRegisterId = item.getAccountId();


                    // A selection caused by populateAccountSpinner arrives with destinationCalled
                    // set and skips the source rebuild. Otherwise, in mode 3, picking an item that
                    // can also be a source, or the placeholder, rebuilds the source list without
                    // it.
                    if (!destinationCalled) {
                        if (intentId == 3) {
                            toAccountNumber = toAccount;
                            if (item.getSourceFlag().equals("1") || item.getLabel().toLowerCase().equals("select destination")) {
                                populateAccountSpinner(item, 2);
                            }
                        }
                    }
                    // For billers, the item's account number is shown in the text field, and its
                    // account id goes to toAccountNumber, which submitTransfer sends as
                    // biller_register_id.
                    if(intentId == 4){
                        beneficiaryET.setText(item.getAccountNumber());
                        toAccountNumber  = item.getAccountId();
                    }
                    destinationCalled = false;

                    if (intentId == 3) {
                        // A source list holding only its placeholder means there is nothing to
                        // debit: the dialog cannot be cancelled and its OK closes the screen. This
                        // check repeats on every destination selection in mode 3.
                        if (sourceItems.length < 2) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    CardFundTransferActivity.this);
                            alertDialogBuilder.setTitle("Warning");
                            alertDialogBuilder.setIcon(R.drawable.warning_icon);
                            alertDialogBuilder
                                    .setMessage("You do not have any source account")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });
                            AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    }
                } else {

                    // Beneficiary rows carry a name instead of a label; the account number goes
                    // both to the text field and to toAccountNumber.
                    BeneficiaryItem item = (BeneficiaryItem) beneficiaryAdapter.getItem(position);
                    toAccount = item.getAccountNumber();
                    toLabel = item.getName();
                    beneficiaryET.setText(toAccount);
                    toAccountNumber  = toAccount;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Runs only after the OTP screen returns RESULT_OK. It relies on amount from the continue
     * button, accType and accId from the source listener, and otpId from requestOtp.
     */
    void submitTransfer() {
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("narration", narrationInput.getText().toString()));
        requestParams.add(new BasicNameValuePair("amount", amount));
        // Source fields differ by mode. Mode 4 sends the account number as from_acc with a fixed
        // account_type. Sources of type account_number send their id as from_account, and cards
        // send it as from_card. trn_type "07" goes with every mode except 4.
        if(intentId == 4){
            requestParams.add(new BasicNameValuePair("from_acc", fromAccountNumber.trim()));
            requestParams.add(new BasicNameValuePair("account_type", "account_number"));
        } else if (accType.equals("account_number")) {
            requestParams.add(new BasicNameValuePair("from_account", accId.trim()));
        } else {
            requestParams.add(new BasicNameValuePair("from_card", accId));
        }
        if(intentId != 4){
            requestParams.add(new BasicNameValuePair("trn_type", "07"));
        }
        if(intentId == 2){
            requestParams.add(new BasicNameValuePair("to_card", toAccount));
        } else if (intentId == 4) {
            requestParams.add(new BasicNameValuePair("biller_register_id", toAccountNumber));
            requestParams.add(new BasicNameValuePair("bill_type_code", billerCode));
        } else {
            requestParams.add(new BasicNameValuePair("to_account", toAccountNumber));
        }
        // otp_id comes from requestOtp. The code goes as otp_code with a fixed BDT currency in
        // mode 4 and as otp in every other mode.
        requestParams.add(new BasicNameValuePair("otp_id", otpId));
        if (intentId == 4) {
            requestParams.add(new BasicNameValuePair("otp_code", otpCode));
            requestParams.add(new BasicNameValuePair("currency", "BDT"));
        } else {
            requestParams.add(new BasicNameValuePair("otp", otpCode));
        }

        postRequest.PostForReqData(requestUrl, requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String response) {

                try {
                    jsonResponse = new JSONObject(response);
                    if (intentId == 4) {
                        // Bill payment replies give the reference in BILLPAY_RESPONSE.payment_id,
                        // and the entered amount is what gets shown. Transfer replies echo the
                        // request, nested under "customer" for cards; getDouble plus "" gives text
                        // such as "500.0".
                        JSONObject jo = jsonResponse.optJSONObject("BILLPAY_RESPONSE");
                        transactionReference = jo.getString("payment_id");
                        amtValue = amount;
                    } else {
                        if (accType.equals("account_number")) {
                            amtValue = jsonResponse
                                    .optJSONObject("request").getDouble("amount") + "";
                        } else {
                            amtValue = jsonResponse
                                    .optJSONObject("customer").optJSONObject("request").getDouble("amount") + "";
                        }
                        transactionReference = jsonResponse.getString("trnReference");
                    }
                    transferStatus = "Y";
                    showSuccessScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorResponse(String reponse, String code) {
                // msg holds the server's error text and becomes the failure screen's message.
                transferStatus = "N";
                msg = reponse;
                showFailureScreen();
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void hideProgressbar() {
                hideLoading();

            }
        });
    }

    public void showResult() {
        // All three result views are hidden before resultFragment shows the outcome. The title
        // depends on transferStatus and on whether key_extra is 4; the extra is read again here
        // with default 0.
        successCard.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.GONE);
        if (transferStatus.equals("Y")) {
            if(getIntent().getIntExtra("key_extra", 0) == 4) {
                ((PaymentResultFragment) resultFragment).showResultWithTitle(true, msg,
                        "Bill Payment is Successful");
            } else {
                ((PaymentResultFragment) resultFragment).showResultWithTitle(true, msg,
                        "Transaction completed successfully!!!");
            }
        } else {
            if(getIntent().getIntExtra("key_extra", 0) == 4){
                ((PaymentResultFragment) resultFragment).showResultWithTitle(false, msg,
                        "Bill Payment is Failed");
            }else {
                ((PaymentResultFragment) resultFragment).showResultWithTitle(false, msg,
                        "Transaction Failed!!!");
            }
        }
    }

    public void populateAccountSpinner(AccountItem value, int mSpinner) {

        // A value of 1 rebuilds the destinations after a source pick; any other value rebuilds the
        // sources after a destination pick. Destinations keep destination-enabled items of type
        // account_number and drop the account just chosen, matched by account number.
        if (mSpinner == 1) {

            dAccountList.clear();
            dAccountList.add(new AccountItem("", "", "Select Destination", "", "", "", ""));

            for (int i = 0; i < accountList.size(); i++) {

                if (accountList.get(i).getDestinationFlag().equals("1") && accountList.get(i).getAccountType().equals("account_number") && !accountList.get(i).getAccountNumber().equals(value.getAccountNumber())) {
                    dAccountList.add(new AccountItem(
                            accountList.get(i).getAccountType(),
                            accountList.get(i).getAccountNumber(),
                            accountList.get(i).getLabel(),
                            accountList.get(i).getAccountId(),
                            accountList.get(i).getAccountNumber(),
                            accountList.get(i).getDestinationFlag(),
                            accountList.get(i).getSourceFlag()
                    ));
                }
            }

            // The search starts at 1 to skip the placeholder. For example, with previous
            // destination "B" and new list [placeholder, A, B], dIndex becomes 2, the spinner is
            // set to 2 and dIndex returns to 0. If "B" is now the source it is absent, dIndex
            // stays 0 and the new adapter leaves the placeholder selected.
            for (int i = 1; i < dAccountList.size(); i++) {
                if (dIndex == 0) {
                    if (preDestination.length() > 0
                            && dAccountList.get(i).getAccountNumber().equals(preDestination)) {
                        dIndex = i;
                        break;
                    }
                }

            }
            destinationItems = dAccountList.toArray(new AccountItem[dAccountList.size()]);
            destinationAdapter = new AccountSpinnerAdapter(this, R.layout.dropdown_item, destinationItems, destinationSpinner);
            // Set before binding, so the destination listener fired by the new adapter's selection
            // does not rebuild the source list in turn.
            destinationCalled = true;
            bindSpinnerAdapter(false);

            if (dIndex != 0) {
                destinationSpinner.setSelection(dIndex);
                dIndex = 0;
            }
        } else {
            // The source rebuild keeps every source-enabled item except the one chosen as
            // destination; unlike initViews, it does not filter by account type or product code.
            sAccountList.clear();
            sAccountList.add(new AccountItem("", "", "Select Source", "", "", "", ""));
            for (int i = 0; i < accountList.size(); i++) {

                if (accountList.get(i).getSourceFlag().equals("1") && !accountList.get(i).getAccountNumber().equals(value.getAccountNumber())) {
                    sAccountList.add(new AccountItem(
                            accountList.get(i).getAccountType(),
                            accountList.get(i).getAccountNumber(),
                            accountList.get(i).getLabel(),
                            accountList.get(i).getAccountId(),
                            accountList.get(i).getAccountNumber(),
                            accountList.get(i).getDestinationFlag(),
                            accountList.get(i).getSourceFlag()
                    ));
                }
            }

            for (int i = 1; i < sAccountList.size(); i++) {
                if (sIndex == 0) {
                    if (preSource.length() > 0
                            && sAccountList.get(i).getAccountNumber().equals(preSource)) {
                        sIndex = i;
                        break;
                    }
                }

            }
            sourceItems = sAccountList.toArray(new AccountItem[sAccountList.size()]);
            sourceAdapter = new AccountSpinnerAdapter(this, R.layout.dropdown_item, sourceItems, sourceSpinner);

            bindSpinnerAdapter(true);
            sourceCalled = true;
            if (sIndex != 0) {
                // Tells the source listener that the restored item is the same account as before,
                // so it skips another balance fetch. With no match the flag is false and the next
                // pick fetches normally.
                sourceCheckPre = true;
                sourceSpinner.setSelection(sIndex);
                sIndex = 0;
            } else {
                sourceCheckPre = false;
            }
        }
    }

    public void setupSourceSpinnerListener() {

        sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // In mode 1 the placeholder is ignored and each real pick fetches its balance.
                // Other modes copy the item's fields even for the placeholder, whose fields are
                // empty strings.
                if (intentId == 1) {
                    if (position > 0) {
                        AccountItem item = (AccountItem) sourceAdapter.getItem(position);

                        fromAccountNumber = item.getAccountNumber();
                        accType = item.getAccountType();
                        accId = item.getAccountId();
                        fromLabel = item.getLabel();
                        selectedAccId = accId;
                        fetchAccountBalance();
                    }
                } else {

                    AccountItem item = (AccountItem) sourceAdapter.getItem(position);
                    fromAccountNumber = item.getAccountNumber();
                    fromLabel = item.getLabel();
                    accType = item.getAccountType();
                    accId = item.getAccountId();
                    selectedSourceId = accId;
                    if (position > 0) {
                        // Compared against preSource before it is updated below, so a restored
                        // selection of the same account does not refetch, while any other account
                        // does.
                        if (!sourceCheckPre || !preSource.equals(fromAccountNumber))
                            fetchAccountBalance();
                    }
                    if (position == 0) {
                        balanceTV.setText("BDT 0.00");
                    }
                    preSource = item.getAccountNumber();
                    // Mirrors the destination listener: only a selection made without the
                    // sourceCalled flag in mode 3, of an item that may also be a destination or of
                    // the placeholder, rebuilds the destination list without it.
                    if (!sourceCalled) {
                        if (intentId == 3) {
                            if (item.getDestinationFlag().equals("1") || item.getLabel().toLowerCase().equals("select source")) {
                                populateAccountSpinner(item, 1);
                            }
                        }
                    }

                    sourceCalled = false;
                    if (intentId == 3) {

                        // destinationItems is first filled by the rebuild just above, since the
                        // initial placeholder selection matches. A list holding only its
                        // placeholder ends the screen once the user confirms.
                        if (destinationItems.length < 2) {
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                    CardFundTransferActivity.this);
                            alertDialogBuilder.setTitle("Warning");
                            alertDialogBuilder.setIcon(R.drawable.warning_icon);
                            alertDialogBuilder
                                    .setMessage("You do not have any destination account")
                                    .setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            finish();
                                        }
                                    });

                            AlertDialog alertDialog = alertDialogBuilder.create();

                            alertDialog.show();
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public Boolean validateInput() {
        // Checks run in screen order and stop at the first failure, showing one toast for it:
        // source chosen, destination chosen, amount and narration non-empty, and an OTP channel
        // picked.
        if (sourceSpinner.getSelectedItemPosition() > 0) {
            if (destinationSpinner.getSelectedItemPosition() > 0) {
                if (amountInput.getText().toString().length() > 0) {
                    if (narrationInput.getText().toString().length() > 0) {
                        if (smsSelected | emailSelected) {
                            return true;
                        } else {
                            Toast.makeText(this, "Please Select OTP channel", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "Please input narration field", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please input amount", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please Select destination account", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please select source account", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    public void initData() {

        accountInquiryUrl = AppConfig.baseUrl + "info_pull/get_account_info";

        // The source adapter is bound in every mode. Mode 2 also binds its destination now, mode 0
        // waits for beneficiaries and mode 4 for billers. Listeners are attached last, after the
        // adapters.
        bindSpinnerAdapter(true);

        if (intentId == 2) {
            bindSpinnerAdapter(false);
        }
        if (intentId == 0) {
            beneficiaries = new ArrayList<>();
            beneficiaries.clear();
            fetchBeneficiaries();
        }
        if (intentId == 4) {
            // Mode 4 needs at least one real account besides the placeholder; with none, the
            // screen closes after a non-cancelable warning and no billers are requested.
            if (sAccountList.size() < 2) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        this);
                alertDialogBuilder.setTitle("Warning");
                alertDialogBuilder.setIcon(R.drawable.warning_icon);
                alertDialogBuilder
                        .setMessage("You do not have any account to debit.")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        });
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            } else {
                fetchRegisteredBillers();
            }
        }

        setupSourceSpinnerListener();
        setupDestinationSpinnerListener();
    }

    void fetchAccountBalance() {
        requestParams.clear();
        // Called from the source listener for each new real pick. "type" is "account" for sources
        // of type account_number and "card" for all others.
        requestParams.add(new BasicNameValuePair("acc_number", fromAccountNumber));
        requestParams.add(new BasicNameValuePair("req_type_code", "01"));
        requestParams.add(new BasicNameValuePair("accId", accId));
        requestParams.add(new BasicNameValuePair("type", accType.equals("account_number") ? "account" : "card"));

        postRequest.PostForReqData(AppConfig.baseUrl + "info_pull/get_account_info", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getErrorResponse(String reponse, String code) {
                // On an error the displayed balance drops to zero, but availableBal keeps its
                // previous value for the summary.
                balanceTV.setText("BDT 0.00");
                if (isActive) {
                    dialogHelper.showAlert(CardFundTransferActivity.this,
                            "Attention!", reponse, false);
                }
            }

            @Override
            public void getResponse(String msg) {
                try {
                    jsonResponse = new JSONObject(msg);
                    // Card replies hold the balance under data."50", together with the charge and
                    // vat rates the summary uses. If that key or object is absent, availableBal,
                    // fee and vat keep their earlier values. Account replies give availableBalance
                    // as a number, turned into text such as "1500.0".
                    if (!accType.equals("account_number")) {

                        if (jsonResponse.getJSONObject("data").has("50")) {
                            JSONObject jsonObject = jsonResponse.getJSONObject("data").optJSONObject("50");
                            if (jsonObject != null) {
                                availableBal = jsonObject.getString("availableBalance");
                                balanceTV.setText("BDT " + AppConfig.formatAmount(availableBal));
                                fee = jsonObject.getString("charge");
                                vat = jsonObject.getString("vat");
                            }
                        }
                    } else {
                        availableBal = "" + jsonResponse.getJSONObject("accountInfo").getDouble("availableBalance");
                        balanceTV.setText("BDT " + AppConfig.formatAmount(availableBal));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void hideProgressbar() {
                hideLoading();
            }
        });
    }

    void showFailureScreen() {

        // type labels the transfer for SuccessFailedActivity. Modes 1 and 2 assign nothing, so
        // type keeps its last value, null at first. In mode 4, any currency other than "BDT" is
        // labelled USD.
        if (intentId == 3) {
            type = "Own";
        } else if (intentId == 0) {
            type = "TBL";
        } else if (intentId == 4) {
            if (currency.equals("BDT")) {
                type = "Card Bill Payment BDT";
            } else {
                type = "Card Bill Payment USD";
            }
        }
        // The failure screen receives refNo as its reference, with "n" as the status and no
        // amount.
        Intent f = new Intent(this, SuccessFailedActivity.class);
        f.putExtra("message", msg);
        f.putExtra("transactionRefNo", refNo);
        f.putExtra("from", fromAccountNumber);
        f.putExtra("to", toAccount);
        f.putExtra("isSuccess", "n");
        f.putExtra("type", type);
        f.putExtra("narration", narrationInput.getText().toString());
        startActivity(f);
    }

    void showSuccessScreen() {

        if (intentId == 3) {
            type = "Own";
        } else if (intentId == 0) {
            type = "TBL";
        } else if (intentId == 4) {
            if (currency.equals("BDT")) {
                type = "Card Bill Payment BDT";
            } else {
                type = "Card Bill Payment USD";
            }
        }

        // Same target as the failure path, with "y", the reference from the transfer reply and the
        // amount taken in submitTransfer.
        Intent f = new Intent(this, SuccessFailedActivity.class);
        f.putExtra("message", "Success!!!");
        f.putExtra("transactionRefNo", transactionReference);
        f.putExtra("from", fromAccountNumber);
        f.putExtra("to", toAccount);
        f.putExtra("isSuccess", "y");
        f.putExtra("amount", amtValue);
        f.putExtra("type", type);
        f.putExtra("narration", narrationInput.getText().toString());
        startActivity(f);
    }

    void fetchRegisteredBillers() {

        // Mode 4 only, reached after initData found at least one account to debit.
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("bill_type_code", billerCode));

        String s = new StringBuilder("registeredBillerInfo}").append(AppConfig.baseUrl)
                .append("api_bills_pay/getRegisteredBillerInfo").toString();
        postRequest.PostForReqData(s, requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String response) {
                try {
                    // The destination list is rebuilt from scratch with a "Select Biller"
                    // placeholder. Each biller's reference number, name, register id and biller
                    // name fill the argument positions that initViews uses for account number,
                    // label, account id and the second account number.
                    dAccountList.clear();
                    dAccountList.add(new AccountItem("", "", "Select Biller", "", "", "", ""));
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray array = jsonObject.optJSONArray("registeredBillerInfo");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String registerId, bName, refer, billerName;
                        object.getString("RegisterName");
                        registerId = object.getString("billerRegisterId");
                        bName = object.getString("billerName");
                        refer = object.getString("referenceNo");
                        billerName = object.getString("name");
                        dAccountList.add(new AccountItem("", refer, billerName, registerId, bName, "", ""));
                    }

                    destinationItems = dAccountList.toArray(new AccountItem[dAccountList.size()]);
                    destinationAdapter = new AccountSpinnerAdapter(CardFundTransferActivity.this, R.layout.dropdown_item, destinationItems, destinationSpinner);
                    // The new adapter is bound and the listener is attached again. If parsing
                    // throws first, the exception is only printed and the spinner keeps its
                    // previous adapter.
                    bindSpinnerAdapter(false);
                    setupDestinationSpinnerListener();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorResponse(String response, String code) {
                // Only this exact server message leads back to MainActivity with fromIntent 3;
                // other errors show a plain alert when the screen is in the foreground.
                if (response.equals("You need to register a biller first.")) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            CardFundTransferActivity.this);
                    alertDialogBuilder.setTitle("Attention");
                    alertDialogBuilder.setIcon(R.drawable.warning_icon);
                    alertDialogBuilder
                            .setMessage(response)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(CardFundTransferActivity.this, MainActivity.class).putExtra("fromIntent", 3));
                                    finish();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    if (isActive) {
                        dialogHelper.showAlert(CardFundTransferActivity.this,
                                "Attention!", response, false);
                    }
                }
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void hideProgressbar() {
                hideLoading();
            }
        });
    }

    public void openMainScreen() {
        Intent main = new Intent(this, MainActivity.class);
        main.putExtra("fromIntent", 1);
        startActivity(main);
        finish();
    }

    void bindSpinnerAdapter(boolean isSource) {

        if (isSource) {
            // The dropdown is sized from the item count before the adapter is set.
            // populateAccountSpinner sets its flags around these calls because of the selection
            // event that follows a new adapter.
            setSpinnerDropdownHeight(sourceSpinner, sourceItems.length);
            sourceSpinner.setAdapter(sourceAdapter);
        } else {
            setSpinnerDropdownHeight(destinationSpinner, destinationItems.length);
            destinationSpinner.setAdapter(destinationAdapter);
        }
    }

    // Caps the dropdown height through the Spinner's private popup field.
    void setSpinnerDropdownHeight(Spinner spinner, int items) {
        try {
            // The cast succeeds only when the private popup is a ListPopupWindow. Each item counts
            // as 42dp in pixels, truncated, and the total is capped at 750 pixels: at a density of
            // 2.0 an item is 84 px, so 5 items give 420 and 10 give 840, cut to 750. If the field
            // is missing, inaccessible or of another type, the exception is swallowed and the
            // default height stays.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow window = (ListPopupWindow) popup.get(spinner);
            int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
            int dropdownHeight = items * itemHeight;
            if (dropdownHeight > 750) {
                dropdownHeight = 750;
            }
            window.setHeight(dropdownHeight);
        } catch (NoClassDefFoundError e) {
        } catch (ClassCastException e) {
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    void fetchBeneficiaries() {
        // Mode 0 only. Results go into the beneficiaries list created just before the call in
        // initData.
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("trn_type", "07"));

        postRequest.PostForReqData(AppConfig.baseUrl + "beneficiary/get_beneficiary_account", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("beneficiaries");

                    // The placeholder is added only after a successful reply, so an empty list in
                    // the error handler means nothing was ever loaded. nickName is not read from
                    // the reply; the field's current value is passed.
                    beneficiaries.add(new BeneficiaryItem("", "Select Destination", "", "", "", "", "", "", "", ""));
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // These are activity fields, so after the loop they hold the last
                        // beneficiary's values; requestOtp later passes accountRegisterId and
                        // trnType from them to the mode 0 OTP screen.
                        accountNumber = jsonArray.getJSONObject(i).getString("accountNumber");
                        name = jsonArray.getJSONObject(i).getString("name");
                        trnType = jsonArray.getJSONObject(i).getString("trnType");
                        accountRegisterId = jsonArray.getJSONObject(i).getString("accountRegisterId");

                        receiverName = jsonArray.getJSONObject(i).getString("rcvrName");
                        receiverRoutingNo = jsonArray.getJSONObject(i).getString("rcvrRtNo");
                        receiverBranchName = jsonArray.getJSONObject(i).getString("rcvrBranName");
                        receiverDistrictName = jsonArray.getJSONObject(i).getString("rcvrDistName");
                        receiverBankName = jsonArray.getJSONObject(i).getString("rcvrBankName");

                        beneficiaries.add(new BeneficiaryItem(accountNumber, name, nickName, receiverName, receiverRoutingNo, receiverBranchName, receiverDistrictName, receiverBankName, trnType, accountRegisterId));
                    }

                    beneficiaryAdapter = new BeneficiaryAdapter(CardFundTransferActivity.this, R.layout.dropdown_item, beneficiaries);
                    destinationSpinner.setAdapter(beneficiaryAdapter);
                    setupDestinationSpinnerListener();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void getErrorResponse(String response, String code) {
                // With nothing loaded, the user must confirm and is sent to MainActivity with
                // fromIntent 3. Once beneficiaries exist, only an alert is shown, and only while
                // in the foreground.
                if (beneficiaries.isEmpty()) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                            CardFundTransferActivity.this);

                    alertDialogBuilder.setTitle("Attention");

                    alertDialogBuilder.setIcon(R.drawable.warning_icon);
                    alertDialogBuilder
                            .setMessage(response)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(CardFundTransferActivity.this, MainActivity.class).putExtra("fromIntent", 3));
                                    finish();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                } else {
                    if (isActive) {
                        dialogHelper.showAlert(CardFundTransferActivity.this,
                                "Attention!", response, false);
                    }
                }
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void hideProgressbar() {
                hideLoading();
            }
        });
    }

    public void setupOtpChannelButtons() {
        smsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two icons act as a toggle pair. Tapping the selected one clears channel to
                // "", while tapping the other selects it and unselects its partner, so at most one
                // flag is true.
                if (smsSelected) {
                    channel = "";
                    smsIcon.setImageResource(R.drawable.sms_unselected);
                    smsSelected = false;
                } else {
                    channel = "sms";
                    smsIcon.setImageResource(R.drawable.sms_selected);
                    smsSelected = true;
                    if (emailSelected) {
                        emailSelected = false;
                        emailIcon.setImageResource(R.drawable.email_unselected);
                    }
                }
            }
        });

        emailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (emailSelected) {
                    channel = "";
                    emailIcon.setImageResource(R.drawable.email_unselected);
                    emailSelected = false;
                } else {
                    channel = "email";
                    emailIcon.setImageResource(R.drawable.email_selected);
                    emailSelected = true;
                    if (smsSelected) {
                        smsSelected = false;
                        smsIcon.setImageResource(R.drawable.sms_unselected);
                    }
                }
            }
        });
    }

    void requestOtp() {
        requestParams.clear();

        if(intentId == 4){requestParams.add(new BasicNameValuePair("otpType", "pay_bill"));
        }else {requestParams.add(new BasicNameValuePair("otpType", "beneficiary"));

        }
        requestParams.add(new BasicNameValuePair("otp_channel", channel));
        requestParams.add(new BasicNameValuePair("account_number", fromAccountNumber));

        // The three card types pass through unchanged, and any other source type is sent as
        // "account_number".
        if(accType.equals("credit_card")){
            requestParams.add(new BasicNameValuePair("account_type", "credit_card"));
        } else if (accType.equals("prepaid_card")) {
            requestParams.add(new BasicNameValuePair("account_type", "prepaid_card"));
        } else if (accType.equals("debit_card")) {
            requestParams.add(new BasicNameValuePair("account_type", "debit_card"));
        } else {
            requestParams.add(new BasicNameValuePair("account_type", "account_number"));
        }

        postRequest.PostForReqData(AppConfig.baseUrl + "skyotp/generate", requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getErrorResponse(String reponse, String code) {
                if (isActive) {
                    dialogHelper.showAlert(CardFundTransferActivity.this,
                            "Attention!", reponse, false);
                }
            }

            @Override
            public void getResponse(String msg) {
                try {
                    jsonResponse = new JSONObject(msg);
                    // optString gives "" when otp_id is absent, while a missing otp_value throws
                    // and is caught, so no OTP screen opens.
                    otpId = jsonResponse.optString("otp_id");
                    String otp_value = jsonResponse.getString("otp_value");

                    OtpHelper.showOtp(CardFundTransferActivity.this, otp_value);

                    // Mode 0 hands the whole transfer to FundTransferOtpActivity and waits for no
                    // result; the receiver bank fields go as empty strings. Every other mode opens
                    // RegisterOTPActivity with request code 1 so that onActivityResult can finish
                    // the transfer.
                    if (intentId == 0) {
                        Intent intent = new Intent(CardFundTransferActivity.this, FundTransferOtpActivity.class);
                        intent.putExtra("extra_intent", true);
                        intent.putExtra("channel", channel);
                        intent.putExtra("otp_id", otpId);
                        intent.putExtra("otpType", "ea_fund_transfer");
                        intent.putExtra("fromAcc", accId);
                        intent.putExtra("fromAccNo", fromAccountNumber);
                        intent.putExtra("toAcc", toAccountNumber);
                        intent.putExtra("amount", amountInput.getText().toString().trim());
                        intent.putExtra("narration", narrationInput.getText().toString().trim());
                        intent.putExtra("rcvr_name", "");
                        intent.putExtra("rcvr_rt_no", "");
                        intent.putExtra("rcvr_brn_name", "");
                        intent.putExtra("rcvr_dist_name", "");
                        intent.putExtra("rcvr_bank_name", "");

                        intent.putExtra("accountRegisterId", accountRegisterId);
                        intent.putExtra("trn_type", trnType);
                        intent.putExtra("type", "tblTransfer");
                        intent.putExtra("url", requestUrl.replace(AppConfig.baseUrl, ""));
                        intent.putExtra("accType", accType);
                        startActivity(intent);
                    } else {

                        Intent i = new Intent(getBaseContext(), RegisterOTPActivity.class)
                                .putExtra("extra_intent", true)
                                .putExtra("channel", channel)
                                .putExtra("text", "OTP for Fund Transfer")
                                .putExtra("otp_id", otpId)
                                .putExtra("otpType", "beneficiary");
                        startActivityForResult(i, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void hideProgressbar() {
                hideLoading();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the OTP screen opened by requestOtp. RESULT_OK carries the code in
        // "otpResult" and submits at once, while a cancel shows the summary again.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                otpCode = data.getStringExtra("otpResult");
                submitTransfer();
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                resultLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Spinner adapter for saved beneficiaries in mode 0. It inflates a fresh dropdown_item view
     * for every row and does not reuse convertView.
     */
    public class BeneficiaryAdapter extends ArrayAdapter {

        List list;

        public BeneficiaryAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
            list = objects;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return createItemView(position, convertView, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createItemView(position, convertView, parent, false);
        }

        public View createItemView(int position, View convertView, ViewGroup parent, boolean isClicked) {

            final View view = getLayoutInflater().inflate(R.layout.dropdown_item, parent, false);

            TextView textView = (TextView) view.findViewById(R.id.item_text);

            // Both branches set the name, so placeholder rows and real rows read the same.
            if (!((BeneficiaryItem) list.get(position)).getName().toLowerCase().equals("select source") &&
                    !((BeneficiaryItem) list.get(position)).getName().toLowerCase().equals("select destination")) {
                textView.setText(((BeneficiaryItem) list.get(position)).getName());
            } else {
                textView.setText(((BeneficiaryItem) list.get(position)).getName());
            }

            // selectionIcon is an activity field that is overwritten by each row built.
            selectionIcon = (ImageView) view.findViewById(R.id.selection_icon);

            // In the open list, the row at the spinner's current position gets a grey background
            // and a tick, unless it is the placeholder; other rows are white with a transparent
            // icon. The closed view shows the dropdown arrow.
            if (isClicked) {
                if (position > 0 && position == destinationSpinner.getSelectedItemPosition()) {
                    view.setBackgroundColor(getResources().getColor(R.color.grayLight));
                    selectionIcon.setImageDrawable(getResources().getDrawable(R.drawable.right_selection_icon));
                } else {
                    view.setBackgroundColor(Color.WHITE);
                    selectionIcon.setImageResource(android.R.color.transparent);
                }
            } else {
                selectionIcon.setImageDrawable(getResources().getDrawable(R.drawable.dropdown_icon));
            }

            return view;
        }
    }

}
