/*
 * Runs the screen for sending money from one of the user's own accounts to a saved beneficiary at
 * another bank, in a BEFTN mode or an NPSB mode chosen by two tabs. onCreate finds the views,
 * fills the source spinner from the AppDataCache account records, wires the OTP-channel checkboxes
 * and the tabs, then loads beneficiaries for the current transaction type. Picking a source
 * account fetches its balance, and picking a beneficiary fills the receiver fields. The confirm
 * button validates the form and swaps it for a confirmation panel, and the OTP button asks the
 * server for an OTP and hands the transfer details to FundTransferOtpActivity. All steps share the
 * mode state (transferMode, endpoint, trnType), and each request's progress callbacks toggle a
 * "buttonAction" preference that onBackPressed reads.
 */
package com.zenneto.tbl.banking;

import data.AccountDetails;
import data.AccountItem;
import data.BeneficiaryItem;
import storage.PreferenceStore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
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

import adapters2.AccountSpinnerAdapter;

import app.config.AppConfig;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.R;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherBankFundTransfer extends AppCompatActivity {
    /**
     * Track which OTP checkbox is ticked; the two listeners keep at most one of them true, and
     * validateForm needs one of them true.
     */
    boolean smsSelected=false, emailSelected=false;
    /**
     * False between onPause and onResume; request callbacks and handleLogout check it before
     * showing dialogs.
     */
    boolean isActive = true;
    /**
     * amount is set from the amount field only inside confirmTransfer, before validateAccounts
     * reads it; requestUrl is overwritten by each request method.
     */
    String fromAccountId,requestUrl,amount, narrationText, amountText;
    /**
     * balance holds the last fetched available balance as text and feeds the confirmation
     * arithmetic, so it starts at "0.0" to parse before any fetch.
     */
    String fromAccountNumber, fromAccountCode, balance="0.0";
    /**
     * The defaults equal what the BEFTN tab sets: trnType goes out with the beneficiary request
     * and to the OTP screen, and endpoint is handed on as its "url".
     */
    String accountType,trnType="08", endpoint = "fund_transfer/beftn";
    String cardNumber;
    /**
     * Reused by every response callback; it only holds the most recently parsed reply.
     */
    JSONObject responseJson=null;
    TextView balanceLabel,transferTypeLabel,beftnTab, npsbTab,feeLabel;
    LinearLayout routingLayout,branchLayout,districtLayout,otpChannelLayout;
    Spinner sourceSpinner,beneficiarySpinner;
    RelativeLayout confirmLayout;
    Button confirmButton,otpButton;
    CardView cardView;
    LinearLayout headerLayout,contentLayout,formLayout;
    ScrollView formScroll;
    AppDataCache accountStore;
    EfPostReqWithUserCredRetrofit postRequest;
    PreferenceStore prefs;
    AccountSpinnerAdapter sourceAccountAdapter;
    ConnectionHelper networkChecker;
    BeneficiaryAdapter beneficiaryAdapter;
    InputMethodManager inputMethodManager;
    DialogHelper errorHandler = new DialogHelper();
    /**
     * Holds the "Select Source" placeholder at index 0 followed by the eligible accounts; rebuilt
     * on each tab switch.
     */
    ArrayList sourceAccountItems = new ArrayList();
    /**
     * Account records and entries are copied from AppDataCache in initViews when the cache has
     * any; otherwise these stay empty.
     */
    ArrayList accountList = new ArrayList();
    ArrayList cardList = new ArrayList();
    /**
     * allBeneficiaries holds the parsed server rows; beneficiaryItems holds the "Select
     * Beneficiary" placeholder plus copies of those rows and backs the spinner.
     */
    ArrayList allBeneficiaries = new ArrayList();
    ArrayList beneficiaryItems = new ArrayList();
    /**
     * Shared by requestOtp and loadBeneficiaries, which each clear it before adding their own
     * pairs; fetchBalance uses its own local list instead.
     */
    List requestParams = new ArrayList(20);
    /**
     * Array forms of the spinner lists; BeneficiaryAdapter reads beneficiaryArray directly by
     * position, so it must be the array the adapter was built from.
     */
    AccountItem[] sourceAccountArray;
    BeneficiaryItem[] beneficiaryArray;
    DecimalFormat amountFormat;
    /**
     * Null until the user picks a beneficiary row; confirmTransfer reads its fields for the
     * confirmation panel.
     */
    BeneficiaryItem selectedBeneficiary;
    private EditText receiverNameInput,accountNumberInput,
            bankNameInput, branchInput, routingNoInput,
            amountInput,narrationInput,districtInput;

    /**
     * Accessors used by the tab listeners, the beneficiary listener and requestOtp to clear, fill
     * and read the form fields.
     */
    EditText getAmountInput(){
        return amountInput;
    }
    EditText getBankNameInput(){
        return bankNameInput;
    }
    EditText getBranchInput(){
        return branchInput;
    }
    EditText getAccountNumberInput(){
        return accountNumberInput;
    }
    EditText getDistrictInput(){
        return districtInput;
    }
    EditText getNarrationInput(){
        return narrationInput;
    }
    EditText getReceiverNameInput(){
        return receiverNameInput;
    }
    EditText getRoutingNoInput(){
        return routingNoInput;
    }
    /**
     * Either "beftn" or "npsb"; it picks the tab look, the hidden fields, the confirm flow and the
     * OTP prompt text.
     */
    private String transferMode = "beftn";

    String getTransferMode(){
        return transferMode;
    }
    void setTransferMode(String mode){
        transferMode = mode;
    }
    /**
     * Thin wrappers that let the tab listeners reach the private rebuild and styling methods.
     */
    void reloadSourceAccounts(){
        buildSourceAccountSpinner();
    }
    void applyTabStyle(String mode){
        updateTabBackground(mode);
    }
    void applyRoutingVisibility(String mode){
        updateRoutingVisibility(mode);
    }

    /**
     * Rebuilds the source-account spinner from accountList and installs a listener that loads the
     * balance of the chosen account.
     */
    private void buildSourceAccountSpinner() {
        sourceAccountItems.clear();
        // Index 0 is a placeholder, which validateForm and the selection listener treat as no
        // choice.
        sourceAccountItems.add(new AccountItem("", "","Select Source", "","","",""));
        // Both modes keep only records whose source flag is "1" and whose type is
        // "account_number"; a record with flag "0", or one of another type, is left out.
        if (transferMode.equals("npsb")) {
            for (int i = 0; i < accountList.size(); i++) {
                if (((AccountItem) accountList.get(i)).getSourceFlag().equals("1") &&((AccountItem) accountList.get(i)).getAccountType().equals("account_number")) {
                    sourceAccountItems.add(new AccountItem(((AccountItem) accountList.get(i)).getAccountType(), ((AccountItem) accountList.get(i)).getAccountNumber(), ((AccountItem) accountList.get(i)).getLabel(), ((AccountItem) accountList.get(i)).getAccountId(), ((AccountItem) accountList.get(i)).getAccountNumber(), ((AccountItem) accountList.get(i)).getDestinationFlag(), ((AccountItem) accountList.get(i)).getSourceFlag()));
                }
            }

        }else {
            for (int i = 0; i < accountList.size(); i++) {
                if (((AccountItem) accountList.get(i)).getSourceFlag().equals("1") && ((AccountItem) accountList.get(i)).getAccountType().equals("account_number")) {
                    sourceAccountItems.add(new AccountItem(((AccountItem) accountList.get(i)).getAccountType(), ((AccountItem) accountList.get(i)).getAccountNumber(), ((AccountItem) accountList.get(i)).getLabel(), ((AccountItem) accountList.get(i)).getAccountId(),
                                    ((AccountItem) accountList.get(i)).getAccountNumber(), ((AccountItem) accountList.get(i)).getDestinationFlag(), ((AccountItem) accountList.get(i)).getSourceFlag()));
                }
            }
        }
                // A size below 2 means only the placeholder was added, so there is nothing to
                // debit; the dialog can't be cancelled and its OK button closes the screen.
                if(sourceAccountItems.size()<2){
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setTitle("Warning");
                    alert.setIcon(R.drawable.ic_warning_black_24dp);
                    alert.setMessage("You do not have any account to debit.")
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            { public void onClick(DialogInterface dialog, int id) {
                                OtherBankFundTransfer.this.finish();
                            }
                            });
                    final AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }else{
                    this.sourceAccountArray = (AccountItem[]) sourceAccountItems.toArray(new
                            AccountItem[sourceAccountItems.size()]);
                    sourceAccountAdapter = new AccountSpinnerAdapter(
                            getBaseContext(), R.layout.item_spinner_address,
                            this.sourceAccountArray, sourceSpinner);
                    // Sized from the array length, placeholder included, before the adapter is
                    // set.
                    limitSpinnerHeight(sourceSpinner, this.sourceAccountArray.length);
                    sourceSpinner.setAdapter(sourceAccountAdapter);
                    sourceSpinner
                            .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                            {
                                @Override
                                public void onItemSelected(AdapterView<?>
                                                                   adapterView, View view, int pos, long index) {
                                    AccountItem storeAcc = (AccountItem) sourceAccountAdapter
                                            .getItem(pos);
                                    // These fields are copied for every position, so picking the
                                    // placeholder also overwrites them with its values.
                                    fromAccountNumber = storeAcc.getAccountNumber();
                                    accountType = storeAcc.getAccountType();
                                    cardNumber = storeAcc.getLabel();
                                    fromAccountCode = storeAcc.getAccountId();
                                    fromAccountId = fromAccountCode;
                                    // Only a real account triggers a balance request; going back
                                    // to the placeholder just resets the label and leaves the
                                    // balance field as it was.
                                    if(pos>0){
                                        fetchBalance();
                                    }
                                    if(pos == 0){
                                        balanceLabel.setText("BDT 0.00");
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?>
                                                                      parent) {

                                }
                            });
                }

    }

    /**
     * Each tab resets the mode state, reloads the source list, clears five fields and reloads
     * beneficiaries for the new trnType.
     */
    private void setupTabListeners() {
        beftnTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferTypeLabel.setText("BEFTN");
                applyTabStyle("beftn");
                applyRoutingVisibility("beftn");
                // Endpoint and trnType must change before loadBeneficiaries, which sends trnType
                // with its request.
                endpoint = "fund_transfer/beftn";
                setTransferMode("beftn");
                trnType = "08";
                feeLabel.setVisibility(View.VISIBLE);
                reloadSourceAccounts();
                getReceiverNameInput().setText("");
                getAccountNumberInput().setText("");
                getBankNameInput().setText("");
                getAmountInput().setText("");
                getNarrationInput().setText("");
                loadBeneficiaries();

            }
        });
        npsbTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transferTypeLabel.setText("NPSB");
                applyTabStyle("npsb");
                applyRoutingVisibility("npsb");
                endpoint = "fund_transfer/ibft_transfer";
                setTransferMode("npsb");
                trnType = "09";
                // The fee label is shown only on the BEFTN tab.
                feeLabel.setVisibility(View.GONE);
                reloadSourceAccounts();
                getReceiverNameInput().setText("");
                getAccountNumberInput().setText("");
                getBankNameInput().setText("");
                getAmountInput().setText("");
                getNarrationInput().setText("");
                loadBeneficiaries();
            }
        });
    }
    /**
     * Highlights the active tab with the footer background and clears the other; any mode other
     * than "npsb" counts as BEFTN.
     */
    private void updateTabBackground(String mode){

        if(mode.equals("npsb")){
            beftnTab.setBackground(null);
            npsbTab.setBackground(getResources().getDrawable(R.drawable.footer_bg));
        }else {
            npsbTab.setBackground(null);
            beftnTab.setBackground(getResources().getDrawable(R.drawable.footer_bg));
        }
    }

    /**
     * NPSB hides the routing, branch and district rows; BEFTN shows them.
     */
    private void updateRoutingVisibility(String mode) {
        if (mode.equals("npsb")) {
            routingLayout.setVisibility(View.GONE);
            branchLayout.setVisibility(View.GONE);
            districtLayout.setVisibility(View.GONE);
        } else {
            routingLayout.setVisibility(View.VISIBLE);
            branchLayout.setVisibility(View.VISIBLE);
            districtLayout.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs every check without stopping, so several messages can appear together; amount must
     * already be set, which confirmTransfer does first.
     */
    private Boolean validateAccounts() {
        Boolean sent = true;
        // The selected items' text, lowercased, is compared with the placeholder labels to tell
        // that no real row is chosen.
        if (sourceSpinner.getSelectedItem().toString().toLowerCase().equals("select source")){
            sent = false;
            Toast.makeText(getBaseContext(),"Please select from account number", Toast.LENGTH_SHORT).show();
        }
        if (beneficiarySpinner.getSelectedItem().toString().toLowerCase().equals("select beneficiary")) {
            sent = false;
            Toast.makeText(getBaseContext(),"Please select to account number", Toast.LENGTH_SHORT).show();
        }
        if (amount.length() <1) {
            sent = false;
            amountInput.setError("Field cannot be left blank.");
        }

        if (sourceSpinner.getSelectedItem() == null) {
            sent = false;
            Toast.makeText(getBaseContext(), "You must have From account", Toast.LENGTH_LONG).show();
        }

        if (this.accountNumberInput.getText().toString().length() <1) {
            sent = false;
            // The literal 1 in these toasts is the value of Toast.LENGTH_LONG.
            Toast.makeText(getBaseContext(), "You must have Destination account",1).show();
        }
        if (this.narrationInput.getText().toString().length() <1) {
            sent = false;
            Toast.makeText(getBaseContext(), "Narration field can't blank",1).show();
        }
        return sent;
    }


    /**
     * Asks the server for an OTP for the chosen source account and, on success, opens
     * FundTransferOtpActivity with the details the transfer needs.
     */
    void requestOtp() {
        // Cleared first because the list is shared with loadBeneficiaries.
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("otpType", "ob_fund_transfer"));
        // otpChannel is "sms", "email", "" after unticking, or null if no box was ever tapped.
        requestParams.add(new BasicNameValuePair("otp_channel", otpChannel));
        requestParams.add(new BasicNameValuePair("account_number", fromAccountNumber));
        requestParams.add(new BasicNameValuePair("account_type", accountType));
        requestUrl = AppConfig.baseUrl + "skyotp/generate";
        postRequest.PostForReqData(requestUrl, requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getErrorResponse(String error, String message) {
                // Errors are shown only while the screen is in the foreground.
                if (isActive) {
                    errorHandler.showAlert(OtherBankFundTransfer.this, error, message, false);
                }
            }

            @Override
            public void getResponse(String response) {
                try {
                    responseJson = new JSONObject(response);
                    // optString yields an empty string when the reply has no "otp_id", so the OTP
                    // screen still starts.
                    otpId = responseJson.optString("otp_id");

                    Intent childActivityIntent = new Intent(OtherBankFundTransfer.this, FundTransferOtpActivity.class);
                    childActivityIntent.putExtra("extra_intent", true);
                    childActivityIntent.putExtra("channel", otpChannel);
                    childActivityIntent.putExtra("otp_id", otpId);
                    childActivityIntent.putExtra("otpType", "ea_fund_transfer");
                    childActivityIntent.putExtra("fromAcc", fromAccountCode);
                    childActivityIntent.putExtra("fromAccNo", fromAccountNumber);
                    // Destination, amount, narration and receiver details are read live from the
                    // inputs, the first three trimmed, rather than from the values saved in
                    // confirmTransfer.
                    childActivityIntent.putExtra("toAcc", getAccountNumberInput().getText().toString().trim());
                    childActivityIntent.putExtra("amount", getAmountInput().getText().toString().trim());
                    childActivityIntent.putExtra("narration", getNarrationInput().getText().toString().trim());
                    childActivityIntent.putExtra("rcvr_name", getReceiverNameInput().getText().toString());
                    childActivityIntent.putExtra("rcvr_rt_no", getRoutingNoInput().getText().toString());
                    childActivityIntent.putExtra("rcvr_brn_name", getBranchInput().getText().toString());
                    childActivityIntent.putExtra("rcvr_dist_name", getDistrictInput().getText().toString());
                    childActivityIntent.putExtra("rcvr_bank_name", getBankNameInput().getText().toString());
                    // accountRegisterId comes from the beneficiary listener and identifies the
                    // saved beneficiary.
                    childActivityIntent.putExtra("accountRegisterId", accountRegisterId);
                    childActivityIntent.putExtra("trn_type", trnType);
                    childActivityIntent.putExtra("type", getTransferMode());
                    // The prompt text and the endpoint follow the tab that is active when the OTP
                    // reply arrives.
                    if (getTransferMode().equalsIgnoreCase("npsb")) {
                        childActivityIntent.putExtra("text", "OTP for NPSB");
                    } else {
                        childActivityIntent.putExtra("text", "OTP for BEFTN");
                    }
                    childActivityIntent.putExtra("url", endpoint);

                    startActivity(childActivityIntent);

                } catch (JSONException e) {
                    // A reply that is not valid JSON only logs the trace; no screen opens and
                    // nothing is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void hideProgressbar() {
                hideLoading();
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }
        });
    }

    // "buttonAction" is "1" when no request is running, "0" while one is
    void hideLoading(){
        // Paired with showLoading through each request's progress callbacks.
        prefs.putString("buttonAction", "1");
        progressBar.setVisibility(View.GONE);
        refreshIcon.setVisibility(View.GONE);
    }

    /**
     * Set by BeneficiaryAdapter each time it builds a row, so it points at the last row built.
     */
    ImageView checkIcon;
    ImageView backIcon,refreshIcon;
    private ProgressBar progressBar;
    ImageView smsCheckbox, emailCheckbox;
    String otpChannel;
    TextView confirmAccountNumber,
            confirmFromNumber,confirmFromName,confirmBalance,confirmRemainingBalance,confirmName,confirmAmount,confirmDistrict,confirmBranch,confirmRoutingNo;
    /**
     * otpId is taken from the OTP reply and passed on to the OTP screen.
     */
    String accountRegisterId,otpId;
    String beneficiaryUrl;

    public void initViews() {
        smsCheckbox = findViewById(R.id.sms_checkbox);
        emailCheckbox = findViewById(R.id.email_checkbox);
        // views of the transfer confirmation screen
        refreshIcon = findViewById(R.id.refresh_icon);
        // Removes any click listener so the icon only acts as a loading indicator next to the
        // progress bar.
        refreshIcon.setOnClickListener(null);
        confirmName = findViewById(R.id.cnfrm_name);
        confirmDistrict = findViewById(R.id.cnfrm_distName);
        confirmBranch = findViewById(R.id.cnfrm_brn_name);
        confirmRoutingNo = findViewById(R.id.cnfrm_rtNo);
        otpChannelLayout = findViewById(R.id.otp_channel_layout);
        confirmAccountNumber = findViewById(R.id.cnfrm_to);
        confirmFromNumber = findViewById(R.id.cnfrm_to_account);
        confirmFromName = findViewById(R.id.cnfrm_to_name);
        confirmBalance = findViewById(R.id.cnfrm_pre_balance);
        confirmRemainingBalance = findViewById(R.id.cnfrm_aftr_balance);
        confirmAmount = findViewById(R.id.cnfrm_amnt);

        backIcon = findViewById(R.id.back_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // pre initialization
        prefs = new PreferenceStore(this);
        // prefs must exist before anything calls showLoading or reads buttonAction.
        allBeneficiaries.clear();
        sourceAccountItems.clear();
        // A default address for the balance lookup; fetchBalance sets the same value again before
        // each request.
        requestUrl = AppConfig.baseUrl + "info_pull/get_account_info";
        networkChecker = new ConnectionHelper(this);


        receiverNameInput = findViewById(R.id.rname);
        receiverNameInput.setError(null);
        accountNumberInput = findViewById(R.id.rAccount);
        accountNumberInput.setError(null);

        bankNameInput = findViewById(R.id.bankName);
        branchInput = findViewById(R.id.branchName);
        routingNoInput = findViewById(R.id.routing_no_input);
        amountInput = findViewById(R.id.amount);
        // Limits the amount to 7 digits before the decimal point and 2 after.
        amountInput.setFilters(new InputFilter[]{new DecimalInputFilter(7, 2)});
        narrationInput = findViewById(R.id.narration);
        sourceSpinner = findViewById(R.id.source_spinner);
        districtInput = findViewById(R.id.districtName);
        beneficiarySpinner = findViewById(R.id.beneficiary_spinner);
        balanceLabel = findViewById(R.id.balance_label);
        transferTypeLabel = findViewById(R.id.transfer_type);
        feeLabel = findViewById(R.id.fee_type);
        beftnTab = findViewById(R.id.beftn_tab);
        npsbTab = findViewById(R.id.npsb_tab);

        routingLayout = findViewById(R.id.routing_layout);
        branchLayout = findViewById(R.id.branch_layout);
        districtLayout = findViewById(R.id.district_layout);

        progressBar = findViewById(R.id.progressbar);


        accountStore = AppDataCache.getInstance();
        // The cached lists are adopted only when non-empty; with no records accountList stays
        // empty and the source spinner shows the no-account dialog.
        if (!accountStore.getAccountEntries().isEmpty()) {
            cardList = accountStore.getAccountEntries();
        }
        if (!accountStore.getAccountRecords().isEmpty()) {
            accountList = accountStore.getAccountRecords();
        }
        // Built here in the default BEFTN mode; the tabs rebuild it later.
        buildSourceAccountSpinner();

        beneficiarySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Position 0 is the placeholder, so choosing it copies the placeholder's empty
                // values into the receiver fields and the register id.
                selectedBeneficiary = (BeneficiaryItem) beneficiaryAdapter.getItem(pos);
                getAccountNumberInput().setText(selectedBeneficiary.getAccountNumber());
                getRoutingNoInput().setText(selectedBeneficiary.getRoutingNumber());
                getBankNameInput().setText(selectedBeneficiary.getBankName());
                getBranchInput().setText(selectedBeneficiary.getBranchName());
                getDistrictInput().setText(selectedBeneficiary.getDistrictName());
                getReceiverNameInput().setText(selectedBeneficiary.getReceiverName());
                accountRegisterId = selectedBeneficiary.getAccountRegisterId();

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Called last in initViews, so confirmLayout and the buttons are found after the other
        // views.
        setupButtons();
    }

    /**
     * Sets the beneficiary address before loadBeneficiaries posts to it, and creates the shared
     * request helper used by requestOtp and fetchBalance.
     */
    void initServices() {
        beneficiaryUrl = AppConfig.baseUrl + "api_tran_account_register/getBeneficiaryAccount";
        postRequest = new EfPostReqWithUserCredRetrofit(this, "");
        loadBeneficiaries();
    }



    /**
     * Called when a request reports that the session must end; both paths go to EBLSKYActivity
     * with NEW_TASK and CLEAR_TASK, so the back stack is dropped.
     */
    void handleLogout() {
        // In the foreground the user must confirm a non-cancelable dialog; when paused the app
        // moves on at once with a toast.
        if (isActive) {

            SweetAlertDialog sDialog = new SweetAlertDialog(OtherBankFundTransfer.this, SweetAlertDialog.WARNING_TYPE).setTitleText("Failed").setContentText("<p>" + getResources().getString(R.string.alert_auth) + "</p>").setConfirmText("OK").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                    sweetAlertDialog.dismiss();
                    OtherBankFundTransfer.this.startActivity(new Intent(OtherBankFundTransfer.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    OtherBankFundTransfer.this.finish();
                }
            });
            sDialog.setCancelable(false);
            sDialog.show();
        } else {
            Toast.makeText(OtherBankFundTransfer.this, "Successfully Logged Out", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(OtherBankFundTransfer.this, EBLSKYActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            finish();
        }
    }

    /**
     * Checks in order and stops at the first failure, showing one toast; returns true only when
     * source, beneficiary, amount, narration and an OTP channel are all set.
     */
    boolean validateForm() {
        if (sourceSpinner.getSelectedItemPosition() > 0) {
            if (beneficiarySpinner.getSelectedItemPosition() > 0) {
                // Dots are stripped first, so an amount of just "." counts as empty, while "0.5"
                // becomes "05" and passes.
                if (amountInput.getText().toString().replace(".", "").length() > 0) {
                    if (narrationInput.getText().toString().length() > 0) {
                        // Non-short-circuit OR of the two flags; at least one must be true.
                        if (!(smsSelected | emailSelected)) {
                            Toast.makeText(this, "Please Select OTP channel", Toast.LENGTH_SHORT).show();
                        } else {
                            return true;
                        }
                    } else {
                        Toast.makeText(this, "Please input narration field", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "Please input amount", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please select beneficiary account", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "Please select source account", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Makes the SMS and email images act as a pair where at most one can be ticked; otpChannel
     * follows the ticked one and is "" when neither is.
     */
    public void setupOtpChannelListeners() {
        smsCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (smsSelected) {
                    // Unselect SMS
                    otpChannel = "";
                    smsCheckbox.setImageResource(R.drawable.ic_sms_unchecked);
                    smsSelected = false;
                } else {
                    // Select SMS
                    otpChannel = "sms";
                    smsCheckbox.setImageResource(R.drawable.ic_sms_checked);
                    smsSelected = true;

                    // Unselect Email if it is selected
                    if (emailSelected) {
                        emailSelected = false;
                        emailCheckbox.setImageResource(R.drawable.ic_email_unchecked);
                    }
                }
            }


        });

        emailCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailSelected) {
                    // Unselect Email
                    otpChannel = "";
                    emailCheckbox.setImageResource(R.drawable.ic_email_unchecked);
                    emailSelected = false;
                } else {
                    // Select Email
                    otpChannel = "email";
                    emailCheckbox.setImageResource(R.drawable.ic_email_checked);
                    emailSelected = true;

                    // Unselect SMS if it is selected
                    if (smsSelected) {
                        smsSelected = false;
                        smsCheckbox.setImageResource(R.drawable.ic_sms_unchecked);
                    }
                }
            }
        });
    }
    // Caps the dropdown height through the spinner's private popup field
    void limitSpinnerHeight(Spinner spinner, int
            itemCount) {
        // Works only when the spinner's private popup field exists and holds a ListPopupWindow;
        // otherwise the exception is swallowed and the default height stays.
        try {
            Field popup =
                    Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            ListPopupWindow popupWindow = (ListPopupWindow)
                    popup.get(spinner);
            // Each row is taken as 42dp converted to pixels, while the cap of 750 is in raw
            // pixels. At density 2.0, 3 rows give 3 × 84 = 252 px, and 10 rows give 840 px, cut to
            // 750.
            int itemHeight = (int)
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42,
                            getResources().getDisplayMetrics());
            int maxHeight = 750;
            int newHeight = itemCount * itemHeight;
            if (newHeight > maxHeight) {
                newHeight = maxHeight;
            }
            popupWindow.setHeight(newHeight);
        } catch (NoClassDefFoundError | ClassCastException
                 | NoSuchFieldException | IllegalAccessException ignored) {
        }
    }


    void showLoading(){
        // "0" makes onBackPressed refuse to leave while the network is up.
        prefs.putString("buttonAction", "0");
        progressBar.setVisibility(View.VISIBLE);
        refreshIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Accepts an edit only if the text it would produce still looks like a partial amount.
     */
    public class DecimalInputFilter implements InputFilter {
        Pattern amountPattern;

        public DecimalInputFilter(int digitsBeforeDecimal, int digitsAfterDecimal) {
            // The pattern has three alternatives: up to N digits with an optional dot and up to M
            // decimals, the empty string, or a lone dot. With 7 and 2, "1234567.89" and "." match,
            // while "12345678" and "1.234" do not.
            amountPattern = Pattern.compile("[0-9]{0," + digitsBeforeDecimal + "}+((\\.[0-9]{0," + digitsAfterDecimal + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Builds the text as it would be after the edit by putting the new characters between
            // the unchanged head and tail of the field.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            Matcher matcher = amountPattern.matcher(result);
            if (!matcher.matches()) {
                // Returning an empty string drops the typed characters; null keeps the edit as
                // typed.
                return "";
            }
            return null;
        }
    }

    /**
     * Draws beneficiary rows from beneficiaryArray with the same row layout as the source spinner.
     */
    private class BeneficiaryAdapter extends ArrayAdapter {

        public BeneficiaryAdapter(Context context, int textViewResourceId,
                                  BeneficiaryItem[] objects) {
            super(context, textViewResourceId, objects);
        }

        public View getItemView(int position, View convertView, ViewGroup parent, boolean isDropdown) {
            LayoutInflater inflater = getLayoutInflater();
            // A new row is inflated every time; convertView is not reused.
            View view = inflater.inflate(R.layout.item_spinner_address, parent, false);

            TextView spinnerVal = view.findViewById(R.id.text_address);
            checkIcon = view.findViewById(R.id.check_icon);
            spinnerVal.setText(beneficiaryArray[position].getDisplayName());

            // In the open list the current choice, unless it is the placeholder, is tinted and
            // marked, and other rows are white with no mark; the closed spinner always shows the
            // unselected icon.
            if (isDropdown) {
                int selectedPosition = beneficiarySpinner.getSelectedItemPosition();

                if (position > 0 && position == selectedPosition) {
                    view.setBackgroundColor(getResources().getColor(R.color.spinnerSelectedRow));
                    checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_selected));
                } else {
                    view.setBackgroundColor(Color.WHITE);
                    checkIcon.setImageResource(android.R.color.transparent);
                }
            } else {
                checkIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_unselected));
            }

            return view;
        }

        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            return getItemView(position, convertView, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent, false);
        }
    }


    /**
     * Decides whether back leaves the screen or only returns from the confirmation panel to the
     * form.
     */
    @Override
    public void onBackPressed() {
        // While a request is running and the network is up, leaving is blocked with a toast; with
        // no network the other branches apply.
        if (!(prefs.getString("buttonAction").equals("1")) && networkChecker.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        } else if (formScroll.getVisibility() == View.VISIBLE) {
            finish();
        } else if (this.contentLayout.getVisibility() == View.GONE) {
            finish();
        } else {
            // Otherwise the confirmation panel is showing, so it is hidden and the form shown
            // again.
            confirmLayout.setVisibility(View.GONE);
            formScroll.setVisibility(View.VISIBLE);
            formLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The order matters: initViews finds the checkboxes and tabs that the two setup calls wire,
     * and initServices comes last because it starts the first beneficiary request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_bank_fund_transfer);
        amountFormat = new DecimalFormat("#.##");
        headerLayout = findViewById(R.id.top_layout);
        cardView = findViewById(R.id.form_card_form_layout);
        contentLayout = findViewById(R.id.main_form_layout);
        formScroll = findViewById(R.id.form_scroll);
        formLayout = findViewById(R.id.form_layout);
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        initViews();
        setupOtpChannelListeners();
        setupTabListeners();
        initServices();
    }


    @Override
    protected void onPause() {
        // Cleared before the superclass call so callbacks that arrive afterwards skip their
        // dialogs.
        this.isActive = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.isActive = true;
        this.errorHandler.resetSessionTimer(getApplicationContext());
        super.onResume();
    }

    @Override
    public void onUserInteraction() {
        // Every touch resets the DialogHelper session timer, as each resume does.
        this.errorHandler.resetSessionTimer(getApplicationContext());
        super.onUserInteraction();
    }

    /**
     * Wires the confirm and OTP buttons; the OTP button sends its request without validating
     * again.
     */
    void setupButtons() {
        confirmButton = findViewById(R.id.submit_btn);
        otpButton = findViewById(R.id.otp_btn);
        confirmLayout = findViewById(R.id.confirm_layout);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NPSB goes straight to confirmation; BEFTN first shows a notice that only
                // continues on OK, while Cancel leaves the form as it is.
                if(getTransferMode().equals("npsb")){
                    confirmTransfer();
                }
                else {
                    SweetAlertDialog sDialog = new SweetAlertDialog(OtherBankFundTransfer.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Attentation")
                            .setContentText("<p>24hours (One Working Day) required for Transfer to Other Bank</p>")
                            .setConfirmText("OK")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismissWithAnimation();
                                    sweetAlertDialog.dismiss();
                                    confirmTransfer();
                                }
                            }).setCancelText("Cancel");

                    sDialog.setCancelable(false);
                    sDialog.show();
                }

            }
        });

        otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestOtp();
            }
        });
    }

    /**
     * Loads the available balance of the chosen source account and shows it in the balance label.
     */
    void fetchBalance() {
        requestUrl = AppConfig.baseUrl + "info_pull/get_account_info";
        // A local list, so this request does not disturb the shared list used by requestOtp and
        // loadBeneficiaries.
        List<NameValuePair> requestParams = new ArrayList<>(20);
        requestParams.add(new BasicNameValuePair("accId", fromAccountCode));
        // Types other than "account_number" are asked for as cards and their reply is read
        // differently below.
        if (!accountType.equals("account_number")) {
            requestParams.add(new BasicNameValuePair("type", "card"));
        } else {
            requestParams.add(new BasicNameValuePair("type", "account"));
        }
        requestParams.add(new BasicNameValuePair("acc_number", fromAccountNumber));
        requestParams.add(new BasicNameValuePair("req_type_code", "01"));
        postRequest.PostForReqData(requestUrl, requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse() {
            @Override
            public void getErrorResponse(String error, String message) {
                // The label is reset but the balance field keeps its old value, which
                // confirmTransfer still uses; this alert does not check isActive.
                balanceLabel.setText("BDT 0.00");
                errorHandler.showAlert(OtherBankFundTransfer.this, error, message, false);
            }

            @Override
            public void getResponse(String response) {
                try {
                    responseJson = new JSONObject(response);
                    if (!accountType.equals("account_number")) {
                        // Card replies carry the balance under data, then "50", then
                        // availableBalance as text; when that key is absent the label and balance
                        // stay unchanged.
                        if (responseJson.getJSONObject("data").has("50")) {
                            JSONObject data = responseJson.getJSONObject("data").optJSONObject("50");
                            if (data != null) {
                                balance = data.getString("availableBalance");
                                balanceLabel.setText("BDT " + AppConfig.formatAmount(balance));
                            }
                        }

                    } else {
                        // Account replies give a number, turned into text by concatenation: 1500.5
                        // becomes "1500.5" and 2000 becomes "2000.0".
                        balance = "" + responseJson.getJSONObject("accountInfo").getDouble("availableBalance");
                        balanceLabel.setText("BDT " + AppConfig.formatAmount(balance));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void hideProgressbar() {
                hideLoading();
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }
        });
    }

    /**
     * Fetches the saved beneficiaries for the current trnType and rebuilds the beneficiary spinner
     * from them.
     */
    void loadBeneficiaries() {
        requestParams.clear();
        requestParams.add(new BasicNameValuePair("trn_type",trnType));
        // A separate request helper is created for each call, with its own second argument,
        // instead of the shared postRequest.
        new EfPostReqWithUserCredRetrofit(OtherBankFundTransfer.this, "beneficiaryList")
                .PostForReqData(beneficiaryUrl, requestParams, new EfPostReqWithUserCredRetrofit.EfPostResponse(){

            @Override
            public void getErrorResponse(String error,String message) {
                // On failure the spinner gets an adapter over an empty array with no placeholder,
                // so no row can be picked.
                allBeneficiaries.clear();
                beneficiaryItems.clear();
                beneficiaryArray = (BeneficiaryItem[]) beneficiaryItems.toArray(new BeneficiaryItem[beneficiaryItems.size()]);
                beneficiaryAdapter = new BeneficiaryAdapter(
                        getBaseContext(), R.layout.item_spinner_address,
                        beneficiaryArray);
                limitSpinnerHeight(beneficiarySpinner, beneficiaryArray.length);
                beneficiarySpinner.setAdapter(beneficiaryAdapter);
                // This exact server message means the user has no beneficiaries and gets a plain
                // notice; any other error goes to the shared alert.
                if(allBeneficiaries.isEmpty() && error.equals("Please add beneficiary account.")){
                    AlertDialog.Builder alert = new AlertDialog.Builder(OtherBankFundTransfer.this);
                    alert.setTitle("Attention");
                    alert.setIcon(R.drawable.ic_warning_black_24dp);
                    alert.setMessage(error)
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener()
                            { public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                            });
                    final AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }else{
                    errorHandler.showAlert(OtherBankFundTransfer.this,error ,message, false);
                }
            }

            @Override
            public void getResponse(String response) {
                try {
                    allBeneficiaries.clear();
                    beneficiaryItems.clear();
                    // Placeholder first so real rows start at position 1, matching the position
                    // checks in validateForm and the adapter.
                    beneficiaryItems.add(new BeneficiaryItem("", "","Select Beneficiary", "","","","","","",""));
                    responseJson = new JSONObject(response);
                    // optJSONArray gives null when the key is absent; the loop then throws, the
                    // catch below logs it, and the spinner keeps its previous adapter.
                    JSONArray jsonArray = responseJson
                            .optJSONArray("beneficiaries");
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        new StringBuilder().append("Number ")
                                .append(i).append("JSONArray");
                        jsonObject.toString();
                        // getString throws on any missing field, which abandons the whole list the
                        // same way.
                        String accountNumber = jsonObject
                                .getString("accountNumber");
                        // This local shadows the field of the same name, so parsing does not
                        // change the chosen register id.
                        String accountRegisterId = jsonObject
                                .getString("accountRegisterId");
                        String name = jsonObject
                                .getString("name");
                        String displayName = jsonObject
                                .getString("conacteNameAcc");
                        String receiverName = jsonObject
                                .getString("rcvrName");
                        String routingNo = jsonObject
                                .getString("rcvrRtNo");
                        String branchName = jsonObject
                                .getString("rcvrBranName");
                        String districtName = jsonObject
                                .getString("rcvrDistName");
                        String bankName = jsonObject
                                .getString("rcvrBankName");
                        String transferType = jsonObject
                                .getString("trnType");
                        allBeneficiaries.add(new BeneficiaryItem(
                                accountNumber, name, displayName, receiverName, routingNo, branchName,
                                districtName, bankName, transferType,
                                accountRegisterId));
                    }
                    // Copies each parsed row after the placeholder; trnType is only stored here,
                    // so the list is not filtered by type on this side.
                    for (int i = 0; i < allBeneficiaries.size(); i++) {
                        beneficiaryItems
                                .add(new BeneficiaryItem(((BeneficiaryItem) allBeneficiaries
                                        .get(i)).getAccountNumber(),
                                        ((BeneficiaryItem) allBeneficiaries
                                                .get(i)).getName(),
                                        ((BeneficiaryItem) allBeneficiaries
                                                .get(i)).getDisplayName(),
                                        ((BeneficiaryItem) allBeneficiaries
                                                .get(i)).getReceiverName(),
                                        ((BeneficiaryItem) allBeneficiaries
                                                .get(i)).getRoutingNumber(),
                                        ((BeneficiaryItem) allBeneficiaries
                                                .get(i)).getBranchName(),
                                        ((BeneficiaryItem) allBeneficiaries
                                                .get(i)).getDistrictName(),
                                        ((BeneficiaryItem) allBeneficiaries
                                                .get(i)).getBankName(),
                                        ((BeneficiaryItem) allBeneficiaries
                                                .get(i)).getTrnType(),
                                        ((BeneficiaryItem) allBeneficiaries
                                                .get(i)).getAccountRegisterId()));
                    }
                    // beneficiaryArray is replaced before the new adapter is set, since the
                    // adapter reads that field when drawing.
                    beneficiaryArray = (BeneficiaryItem[]) beneficiaryItems.toArray(new BeneficiaryItem[beneficiaryItems.size()]);
                    beneficiaryAdapter = new BeneficiaryAdapter(
                            getBaseContext(), R.layout.item_spinner_address,
                            beneficiaryArray);
                    limitSpinnerHeight(beneficiarySpinner, beneficiaryArray.length);
                    beneficiarySpinner.setAdapter(beneficiaryAdapter);
                } catch (Exception jsonexp) {
                    jsonexp.printStackTrace();
                }
            }


            @Override
            public void showProgressbar() {
                showLoading();
            }

            @Override
            public void hideProgressbar() {
                hideLoading();
            }

            @Override
            public void needToLogOut() {
                handleLogout();
            }
        });
    }

    /**
     * Validates the form and, if every check passes, swaps the form for the confirmation panel
     * filled from the source, the beneficiary and the balance.
     */
    void confirmTransfer() {
        // The keyboard is hidden first so it does not cover the confirmation panel.
        inputMethodManager.hideSoftInputFromWindow(amountInput.getWindowToken(), 0);
        if (!networkChecker.isNetworkAvailable()) {
            errorHandler.showAlert(OtherBankFundTransfer.this, "Internet Connection Error", "Please connect to Internet", false);
        } else if (validateForm()) {
            // amount must be set before validateAccounts, which reads its length.
            amount = amountInput.getText().toString().trim();
            if (validateAccounts() && validateNarration(narrationInput.getText().toString().trim())) {
                narrationText = narrationInput.getText().toString();
                amountText = amount;
                formScroll.setVisibility(View.GONE);
                formLayout.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                if (!cardList.isEmpty()) {
                    // The first cached account entry's name is shown in this row.
                    confirmAccountNumber.setText(((AccountDetails) cardList.get(0)).getName());
                }
                // Shows the account number for accounts and the item label for other types.
                if (accountType.equals("account_number")) {
                    confirmFromNumber.setText(fromAccountNumber);
                } else {
                    confirmFromNumber.setText(cardNumber);
                }
                confirmFromName.setText(selectedBeneficiary.getAccountNumber());
                confirmBalance.setText("BDT " + AppConfig.formatAmount(balance));
                // Remaining balance is plain subtraction formatted with "#.##": a balance of
                // "1000.0" and an amount of "250.75" give "749.25"; an amount above the balance
                // shows a negative figure.
                confirmRemainingBalance.setText("BDT " + amountFormat.format(Double.parseDouble(balance) - Double.parseDouble(amount)));
                confirmAmount.setText("BDT " + amount);
                confirmName.setText(selectedBeneficiary.getBankName());
                confirmBranch.setText(selectedBeneficiary.getBranchName());
                confirmDistrict.setText(selectedBeneficiary.getDistrictName());
                confirmRoutingNo.setText(selectedBeneficiary.getRoutingNumber());
                // The OTP channel choice is hidden in NPSB mode and shown in BEFTN mode.
                if(getTransferMode().equals("npsb")){
                    otpChannelLayout.setVisibility(View.GONE);
                }else{
                    otpChannelLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Returns true for an empty narration; otherwise the text must pass both patterns, and each
     * failure shows its own toast.
     */
    private boolean validateNarration(String narrate) {
        // Matches either one non-word character or a run of letters, digits and spaces; "Rent May"
        // passes, while "Rent-May" fails because the hyphen breaks the run.
        Pattern pattern = Pattern.compile("[\\W]|([a-zA-Z0-9 ]+)");
        boolean validate = pattern.matcher(narrate).matches();
        Boolean isValidate = true;
        if (narrate.isEmpty()){
            isValidate = true;
        }else {
            if (!validate) {
                Toast.makeText(getBaseContext(), "Special character not allowed in narration fields", Toast.LENGTH_LONG).show();
            }
            isValidate = validate;
            if (isValidate) {
                // Then limits the length to 1 to 35 characters, so a 40-character narration that
                // passed the first pattern still fails.
                isValidate = Pattern.compile("[0-9a-zA-Z\\W]{1,35}").matcher(narrate).matches();
                if (!isValidate) {
                    Toast.makeText(getBaseContext(), "Maximum 35 Character allowed in narration fields", Toast.LENGTH_LONG).show();
                }
            }
        }
        return isValidate;
    }

}
