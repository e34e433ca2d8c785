/*
 * Confirms adding a bank account or a card by sending the one-time password the user types, then
 * updates the stored session and the account list from the reply. onCreate runs initViews to read
 * the intent extras, then setupListeners and startOtpTimer. The timer controls when a resend is
 * allowed. Submit encrypts an outer payload with AppConfig.apiKey and an inner payload with a key
 * derived from the stored DH values, posts both through Retrofit, decrypts the reply with the same
 * derived key and hands it to handleResponse. Resend runs OtpSendTask on a worker thread and posts
 * its UI changes back through the Handler. The fields status, issuccess, reason and warning are
 * shared between these paths, and the "buttonAction" preference is "0" while a request is in
 * flight and "1" otherwise.
 */
package com.zenneto.tbl.banking.banking.addcardaccount;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import data.AccountDetails;
import data.AccountItem;
import storage.PreferenceStore;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.R;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.ApiService;
import com.zenneto.tbl.Network.GeneralResponseBody;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import crypto.CryptoHelper;
import crypto.KeyExchange;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.RetrofitProvider;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAccountCardOTPActivity extends AppCompatActivity {

    DialogHelper dialogHelper;
    String prepaidId;
    /**
     * False while the three-minute countdown runs and set true by the timer's onFinish; the resend
     * link only acts when this is true.
     */
    boolean otpExpired = false;
    private ProgressBar progressBar;
    private ScrollView scrollView;

    String warning;
    String clientId;
    String debitId;
    String cfId;

    String failureMessage;
    String reason;
    String card;
    private Handler handler;
    /**
     * Written by OtpSendTask on the worker thread and read in the runnable it posts; it is only
     * read when status is not "Exception", so a request that failed before setting it is never
     * unboxed.
     */
    Boolean success;
    /**
     * Assigned only when a failed reply carries "RESET"; otherwise it keeps its earlier value,
     * starting at 0 from the constructor.
     */
    int resetFlag;
    String otpValue;
    String addWithDescription;
    String addWith;
    String mobile;
    String expiry;


    KeyExchange dhHelper;
    /**
     * Derived in submitOtp and kept here because the Retrofit callback decrypts the reply with
     * this same key after the method has returned.
     */
    String sharedKey;
    CryptoHelper cipher;
    HttpClient httpClient;
    InputStream responseStream;
    String encryptedResponse;
    /**
     * Either "" after a clean parse or "Exception" after any caught error; handleResponse and
     * OtpSendTask both write it and then branch on it.
     */
    String status;
    String issuccess;
    String token;
    URL otpUrl;
    /**
     * addAccountUrl and addCardUrl are chosen by submitOtp, resendOtpUrl is used only by
     * OtpSendTask, and currentUrl holds the one picked for the last submission.
     */
    String addAccountUrl, addCardUrl, resendOtpUrl, currentUrl;

    int counter = 0;
    PreferenceStore prefs;
    AppDataCache accountStore;
    /**
     * Replaced in initViews by the cache's entries; submitOtp casts element 0 to AccountDetails,
     * so this list must hold at least one such entry before submitting.
     */
    ArrayList accounts = new ArrayList();

    InputMethodManager inputMethodManager;
    EditText otpInput;
    Button submitButton;
    TextView resendView, headerText, timerText;
    ApiService apiService;

    ConnectionHelper networkChecker;
    String otpID;
    ReceiptFragment noInternetSheet;


    /**
     * The activity is instantiated on the main thread, so the Handler created here is bound to the
     * main looper and runnables posted to it may touch views.
     */
    public AddAccountCardOTPActivity() {
        otpUrl = null;
        this.otpExpired = false;
        this.counter = 0;
        this.resetFlag = 0;
        this.accounts = new ArrayList();
        this.handler = new Handler();
        this.dialogHelper = new DialogHelper();
        this.httpClient = null;
    }

    /**
     * Static accessors let the anonymous Retrofit callback and the OtpSendTask runnables reach the
     * private views.
     */
    static ScrollView getScrollView(AddAccountCardOTPActivity activity) {
        return activity.scrollView;
    }

    static ProgressBar getProgressBar(AddAccountCardOTPActivity activity) {
        return activity.progressBar;
    }

    /**
     * Only the length is checked: "12345" sets the field error and returns false, while "123456"
     * or "1234567" clears the error and returns true.
     */
    private Boolean validateOtpInput() {
        if (otpInput.getText().toString().length() < 6) {
            otpInput.setError("Please enter your 6 digit OTP");
            return false;
        } else {
            otpInput.setError(null);
            return true;
        }
    }

    /**
     * Must run after initViews, because submitButton and resendView are looked up there and would
     * be null before.
     */
    public void setupListeners() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the keyboard first so it does not cover the toast, the bottom sheet or
                // the progress view that follows.
                inputMethodManager.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
                if (networkChecker.isNetworkAvailable()) {
                    // A failed check has already put the error on the field, and this toast adds a
                    // general prompt.
                    if (!isOtpValid()) {
                        Toast.makeText(getBaseContext(), "Please fill out all the fields", Toast.LENGTH_LONG).show();
                    } else {
                        submitOtp();
                    }
                } else {
                    // With no network, the ReceiptFragment is shown as a sheet under the tag
                    // "internet_bottom" and nothing is sent.
                    noInternetSheet.show(getSupportFragmentManager(), "internet_bottom");
                }

            }
        });

        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (networkChecker.isNetworkAvailable()) {
                    // While the countdown is still running, a resend is refused with an alert.
                    if (!otpExpired) {
                        dialogHelper.showAlert(AddAccountCardOTPActivity.this, "Attention", "Please wait until the OTP has been expired.", false);
                    } else {
                        // Restarting the timer first sets otpExpired back to false, so another tap
                        // is refused while this resend is still running.
                        startOtpTimer();
                        // The resend does blocking network I/O, so it runs off the main thread,
                        // and OtpSendTask posts every view change back through handler.
                        new Thread(new OtpSendTask()).start();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

        // Asks before leaving; the message is the warning field, which is only assigned when a
        // confirm reply reports failure.
        new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Attention!!!")
                .setContentText(warning)
                .setConfirmText("Yes")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        finish();
                    }
                })
                .setCancelText("No")
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_account_card_otp);

        noInternetSheet = new ReceiptFragment();
        apiService = RetrofitProvider.getRetrofit(this).create(ApiService.class);
        this.inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Looked up before initViews and startOtpTimer because startOtpTimer writes to this view
        // immediately.
        this.timerText = (TextView) findViewById(R.id.counterValue);

        initViews();
        setupListeners();
        startOtpTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // resetSessionTimer is called with the application context here and on every user
        // interaction, so both a return to the screen and any touch reach the session timer.
        dialogHelper.resetSessionTimer(getApplicationContext());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        dialogHelper.resetSessionTimer(getApplicationContext());
    }

    public void initViews() {
        headerText = (TextView) findViewById(R.id.mainHeaderText);
        // The "headertext" extra must be present, since getStringExtra returns null when it is
        // missing and equals would then throw; the literal text "null" keeps the layout's default
        // header.
        if (!getIntent().getStringExtra("headertext").equals("null"))
            headerText.setText(getIntent().getStringExtra("headertext"));
        addWith = getIntent().getExtras().getString("addWith");
        addWithDescription = getIntent().getExtras().getString("addWithDes");
        otpValue = getIntent().getExtras().getString("otpValue");
        otpID = getIntent().getExtras().getString("otpId");
        otpInput = (EditText) findViewById(R.id.confirm_edit_textbox);
        // Card number, expiry and mobile are read only for card flows; in the account flow they
        // stay null and submitOtp does not send them.
        if (!addWithDescription.equals("account_number")) {
            card = getIntent().getExtras().getString("card");
            expiry = getIntent().getExtras().getString("expiry");
            mobile = getIntent().getExtras().getString("mobile");
        }
        submitButton = (Button) findViewById(R.id.button_save);
        resendView = (TextView) findViewById(R.id.resendTextView);
        prefs = new PreferenceStore(this);
        dhHelper = new KeyExchange();
        // Set to "1" at start; submitOtp and OtpSendTask set it to "0" while a request runs and
        // back to "1" in every outcome.
        this.prefs.putString("buttonAction", "1");
        this.networkChecker = new ConnectionHelper(this);
        cipher = new CryptoHelper();
        httpClient = new HttpClient();
        progressBar = (ProgressBar) findViewById(R.id.homeProgressBar);
        ImageView showAlertMenu = (ImageView) findViewById(R.id.showAlertMenu);

        showAlertMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirms leaving the add flow, passing EBLSKYActivity.class to showConfirm as
                // the screen to go to.
                dialogHelper.showConfirm(AddAccountCardOTPActivity.this, getString(R.string.somethingwrong), "Do you really want to exit from add account or card?",
                        "Yes", "No", false, EBLSKYActivity.class);
            }
        });

        addAccountUrl = AppConfig.baseUrl + "info_pull/add_account_confirm";
        addCardUrl = AppConfig.baseUrl + "info_pull/add_card";
        resendOtpUrl = AppConfig.baseUrl + "password/resend_otp";

        scrollView = (ScrollView) findViewById(R.id.sv);
        accountStore = AppDataCache.getInstance();
        // Takes the cached account entries; submitOtp reads element 0 of this list for the sky id
        // it sends.
        accounts = accountStore.getAccountEntries();
    }

    /**
     * Parses the decrypted confirm reply and reports the result. The array is read under
     * "add_account_confirm" for account_number and under "add_card" otherwise, so a reply such as
     * {"add_card":[{"ISSUCCESS":"Y",...}]} in the card flow takes the success path. Each element
     * overwrites issuccess, reason and warning, so the last element decides which dialog is shown.
     */
    void handleResponse(String response) {

        try {
            JSONObject json = new JSONObject(response);
            JSONArray jsonArray;

            if (addWithDescription.equals("account_number"))
                jsonArray = json.getJSONArray("add_account_confirm");
            else
                jsonArray = json.getJSONArray("add_card");

            // Any missing key inside an element throws, so the catch sets status to "Exception"
            // and the remaining elements are skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                issuccess = obj.getString("ISSUCCESS");
                if (issuccess.equals("Y")) {
                    token = obj.getString("TOKEN");
                    // The new token is saved so the next request built from prefs sends it.
                    prefs.putString("token", token);

                    JSONObject generalInfo = obj.getJSONObject("generalInfo");
                    cfId = generalInfo.getString("cfId");
                    prefs.putString("cfId", cfId);

                    // Normalises an empty id to the text "null" (org.json also returns "null" for
                    // a JSON null), so readers of cfId only need to test one value; for example ""
                    // is stored as "null". The same rule is applied to clientId, debitId and
                    // prepaidId below.
                    if (prefs.getString("cfId").equals("null") || prefs.getString("cfId").equals("")) {
                        prefs.putString("cfId", "null");
                    }
                    clientId = generalInfo.getString("clientId");
                    prefs.putString("clientId", clientId);

                    if (prefs.getString("clientId").equals("null") || prefs.getString("clientId").equals("")) {
                        prefs.putString("clientId", "null");
                    }
                    debitId = generalInfo.getString("debitId");
                    prefs.putString("debitId", debitId);

                    if (prefs.getString("debitId").equals("null") || prefs.getString("debitId").equals("")) {
                        prefs.putString("debitId", "null");
                    }
                    prepaidId = generalInfo.getString("prepaidId");
                    prefs.putString("prepaidId", prepaidId);

                    if (prefs.getString("prepaidId").equals("null") || prefs.getString("prepaidId").equals("")) {
                        prefs.putString("prepaidId", "null");
                    }

                    String skyId = generalInfo.getString("skyId");
                    // The cached records are cleared before they are rebuilt, so a reply with no
                    // or empty "accountInfo" leaves the record list empty.
                    accountStore.getAccountRecords().clear();
                    JSONArray acInfoArray = obj.optJSONArray("accountInfo");
                    if (acInfoArray != null && acInfoArray.length() > 0) {
                        for (int j = 0; j < acInfoArray.length(); j++) {
                            JSONObject acInfo = acInfoArray.getJSONObject(j);
                            String acNumber = acInfo.getString("accNo");
                            String acTypeCode = acInfo.getString("accTypeCode");
                            String acName = acInfo.getString("accName");
                            String branchCode = acInfo.getString("branchCode");
                            String branchName = acInfo.getString("branchName");
                            String acCurrency = acInfo.getString("accCurrency");
                            String accId = acInfo.getString("accId");
                            String balCr = acInfo.getString("credit");
                            String balDr = acInfo.getString("debit");
                            String accType = acInfo.getString("type");
                            // The AccountItem argument order differs from the read order: currency
                            // comes before the branch code and branch name.
                            accountStore.addAccountRecord(new AccountItem(skyId, acNumber, acTypeCode, acName, acCurrency, branchCode, branchName, accId, balCr, balDr, accType));
                        }
                    }

                } else {
                    // "RESET" is optional; when it is absent, resetFlag keeps whatever an earlier
                    // reply set.
                    if (obj.has("RESET"))
                        resetFlag = obj.getInt("RESET");
                    reason = obj.getString("REASON");
                    warning = obj.getString("WARNING");

                    // For the three codes C0001, C0006 and C0007 no TOKEN is read; every other
                    // failure reason must carry a TOKEN, which replaces the stored one.
                    if (!reason.equals("C0001") && !reason.equals("C0006") && !reason.equals("C0007")) {
                        token = obj.getString("TOKEN");
                        prefs.putString("token", token);
                    }
                }
            }
            // Reached only when the whole reply parsed, so "" marks success of parsing, not of the
            // operation.
            status = "";
        } catch (Exception e) {
            status = "Exception";
        }

        if (status.equals("Exception")) {
            // On a parse failure the account cache is cleared and the user is sent to
            // EBLSKYActivity.
            accountStore.clearAll();
            dialogHelper.showAlertAndRedirect(AddAccountCardOTPActivity.this, getResources().getString(R.string.somethingwrong), getResources().getString(R.string.execution_failed_error), "OK", false, EBLSKYActivity.class);
        } else if (issuccess.equals("Y")) {
            // The account and generic card flows open MainActivity with fromIntent 1, while the
            // debit_card flow only finishes this screen.
            if (addWithDescription.equals("account_number")) {
                new SweetAlertDialog(AddAccountCardOTPActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Attention!!!")
                        .setContentText("Account added successfully.")
                        .setConfirmText("OK")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                startActivity(new Intent(AddAccountCardOTPActivity.this, MainActivity.class).putExtra("fromIntent", 1));
                            }
                        })
                        .show();
            } else if (addWithDescription.equals("debit_card")) {
                new SweetAlertDialog(AddAccountCardOTPActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Attention!!!")
                        .setContentText("<p>Debit card added successfully. Currently you are assigned with default package which does not allow fund transfer. To use fund transfer feature, please request to change your limit package.</p>")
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
                new SweetAlertDialog(AddAccountCardOTPActivity.this, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("Attention!!!")
                        .setContentText("Card added successfully.")
                        .setConfirmText("OK")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                                startActivity(new Intent(AddAccountCardOTPActivity.this, MainActivity.class).putExtra("fromIntent", 1));
                            }
                        })
                        .show();
            }

        } else {
            // These three reason codes clear the account cache and redirect with a "Logout" button
            // instead of returning to the previous screen.
            if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")) {
                accountStore.clearAll();
                dialogHelper.showAlertAndRedirect(AddAccountCardOTPActivity.this, getString(R.string.somethingwrong), warning, "Logout", false, EBLSKYActivity.class);
            } else {
                // In both branches the server's warning is shown and the screen finishes on OK.
                if (resetFlag == 1) {
                    new SweetAlertDialog(AddAccountCardOTPActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Attention!!!")
                            .setContentText(warning)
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
                    new SweetAlertDialog(AddAccountCardOTPActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Attention!!!")
                            .setContentText(warning)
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
        }
    }

    /**
     * Builds two parameter lists. The outer list holds only the sky id and device identifier and
     * is encrypted with AppConfig.apiKey. The inner list holds the token, OTP and card details and
     * is encrypted with the DH-derived key. Each list gets its own IV. All four strings go to the
     * Retrofit call, and the reply is handled on the main thread.
     */
    void submitOtp() {
        // The form is hidden and buttonAction set to "0"; every callback and the catch below
        // restore both.
        scrollView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        prefs.putString("buttonAction", "0");
        List postParamsOut = new ArrayList(20);
        // This runs before the try, so an empty accounts list throws IndexOutOfBoundsException out
        // of the click handler instead of reaching the catch.
        postParamsOut.add(new BasicNameValuePair("ebl_sky_id_out", ((AccountDetails) accounts.get(0)).getEblSkyId()));
        postParamsOut.add(new BasicNameValuePair("imei_no_out", prefs.getString("identifier")));

        List postParamsIn = new ArrayList(20);
        ((AccountDetails) accounts.get(0)).getEblSkyId();
        postParamsIn.add(new BasicNameValuePair("ebl_sky_id", ((AccountDetails) accounts.get(0)).getEblSkyId()));
        postParamsIn.add(new BasicNameValuePair("sky_id", prefs.getString("sky_id")));
        postParamsIn.add(new BasicNameValuePair("token", prefs.getString("token")));
        postParamsIn.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
        postParamsIn.add(new BasicNameValuePair("otp_id", otpID));
        postParamsIn.add(new BasicNameValuePair("otp", otpInput.getText().toString()));

        // card_type carries addWithDescription, for example "debit_card".
        if (!addWithDescription.equals("account_number")) {
            postParamsIn.add(new BasicNameValuePair("card_number", card));
            postParamsIn.add(new BasicNameValuePair("card_type", addWithDescription));
            postParamsIn.add(new BasicNameValuePair("expiry", expiry));
            postParamsIn.add(new BasicNameValuePair("mobile_number", mobile));
        }

        List postData = new ArrayList(20);

        try {
            // outer payload uses the static key, inner payload the key derived from the stored DH values
            IvParameterSpec ivSpecOut = cipher.generateIv();
            // Keep each getEncodedIv call directly after its generateIv, as the inner pair below
            // does, so the encoded IV sent matches the spec used for that payload.
            String ivOut = cipher.getEncodedIv();
            String encDataOut = cipher.encryptParams(postParamsOut, AppConfig.apiKey, ivSpecOut);
            postData.add(new BasicNameValuePair("post_data_out", encDataOut));
            postData.add(new BasicNameValuePair("iv_out", ivOut));

            IvParameterSpec ivSpecIn = cipher.generateIv();
            String ivIn = cipher.getEncodedIv();
            String dhA = prefs.getString("dh_a_value");
            String dhB = prefs.getString("dh_b_value");
            // The key is derived again on each submission from the DH values stored in prefs and
            // AppConfig.keyBlob, and is kept in sharedKey for decrypting the reply.
            sharedKey = dhHelper.computeSharedKey(AppConfig.keyBlob, dhB, dhA);
            String encDataIn = cipher.encryptParams(postParamsIn, sharedKey, ivSpecIn);
            postData.add(new BasicNameValuePair("post_data_in", encDataIn));
            postData.add(new BasicNameValuePair("iv_in", ivIn));


            // account_number posts to the add-account confirm endpoint; every other
            // addWithDescription posts to add_card.
            if (addWithDescription.equals("account_number"))
                currentUrl = addAccountUrl;
            else
                currentUrl = addCardUrl;

            // Retrofit on Android delivers these callbacks on the main thread, so views are
            // updated directly here without the Handler.
            apiService.getData(currentUrl, encDataIn, encDataOut, ivIn, ivOut).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {

                    // A transport failure keeps the user on this screen with the form shown again,
                    // so they can retry.
                    getScrollView(AddAccountCardOTPActivity.this).setVisibility(View.VISIBLE);
                    getProgressBar(AddAccountCardOTPActivity.this).setVisibility(View.INVISIBLE);
                    prefs.putString("buttonAction", "1");
                    t.getMessage();
                    dialogHelper.showAlert(AddAccountCardOTPActivity.this, "Attention!", getResources().getString(R.string.execution_failed_error), false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    getScrollView(AddAccountCardOTPActivity.this).setVisibility(View.VISIBLE);
                    getProgressBar(AddAccountCardOTPActivity.this).setVisibility(View.INVISIBLE);
                    prefs.putString("buttonAction", "1");

                    try {
                        // A response with no body makes this cast or the next call throw, which
                        // the catch turns into the redirect.
                        GeneralResponseBody generalResponseBody = (GeneralResponseBody) response.body();
                        String encData = generalResponseBody.getResponse();
                        String encIV = generalResponseBody.getIv();
                        IvParameterSpec ivSpec = cipher.ivFromString(encIV);

                        // Decrypted with the sharedKey derived for this request, then parsed and
                        // shown by handleResponse.
                        String decData = cipher.decrypt(encData, sharedKey, ivSpec);
                        handleResponse(decData);

                    } catch (Exception e) {
                        // Reached when decryption fails or anything outside handleResponse's own
                        // try throws; the cache is cleared before redirecting.
                        accountStore.clearAll();
                        dialogHelper.showAlertAndRedirect(AddAccountCardOTPActivity.this, getResources().getString(R.string.somethingwrong), getResources().getString(R.string.execution_failed_error), "OK", false, EBLSKYActivity.class);
                        e.toString();
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures while encrypting or deriving the key, before any request is sent,
            // restoring the form before redirecting.
            scrollView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            prefs.putString("buttonAction", "1");
            accountStore.clearAll();
            dialogHelper.showAlertAndRedirect(AddAccountCardOTPActivity.this, getResources().getString(R.string.somethingwrong), getResources().getString(R.string.execution_failed_error), "OK", false, EBLSKYActivity.class);
        }

    }

    /**
     * Resends the OTP on a worker thread. It encrypts identifier, otp_id and otp_channel with
     * AppConfig.apiKey, posts them through HttpClient, decrypts the reply with the same static
     * key, and records success, failureMessage and status for the result runnable it posts back.
     */
    private class OtpSendTask implements Runnable {

        OtpSendTask() {

        }

        @Override
        public void run() {
            // Posted before the blocking call so the progress view appears while the request runs.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getScrollView(AddAccountCardOTPActivity.this).setVisibility(View.INVISIBLE);
                    getProgressBar(AddAccountCardOTPActivity.this).setVisibility(View.VISIBLE);
                    prefs.putString("buttonAction", "0");
                }
            });
            try {
                List postParams = new ArrayList(20);
                postParams.add(new BasicNameValuePair("identifier", prefs.getString("identifier")));
                postParams.add(new BasicNameValuePair("otp_id", otpID));
                // The channel comes from the "otpChannel" intent extra and may be null if the
                // caller did not set it.
                postParams.add(new BasicNameValuePair("otp_channel", getIntent().getStringExtra("otpChannel")));

                List postData = new ArrayList(20);
                IvParameterSpec ivSpec = cipher.generateIv();
                String iv = cipher.getEncodedIv();
                String encData = cipher.encryptParams(postParams, AppConfig.apiKey, ivSpec);
                postData.add(new BasicNameValuePair("post_data_out", encData));
                postData.add(new BasicNameValuePair("iv_out", iv));

                otpUrl = new URL(resendOtpUrl);
                responseStream = httpClient.postForm(getBaseContext(), otpUrl, postData);
                // The reply is read as ISO-8859-1 and its lines are joined with no separator,
                // which keeps the JSON text valid.
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
                StringBuilder builder = new StringBuilder();


                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                responseStream.close();
                encryptedResponse = builder.toString();
                // The outer reply holds "response" and "iv"; the inner JSON after decryption holds
                // "success" and, only on failure, "msg".
                JSONObject jobj = new JSONObject(encryptedResponse);
                String data = jobj.getString("response");
                String ivOut = jobj.getString("iv");
                IvParameterSpec ivSpecOut = cipher.ivFromString(ivOut);
                String decryptedResponse = cipher.decrypt(data, AppConfig.apiKey, ivSpecOut);
                JSONObject object = new JSONObject(decryptedResponse);
                success = object.getBoolean("success");
                if (!success) {
                    failureMessage = object.getString("msg");
                }
                status = "";

            } catch (Exception e) {
                status = "Exception";
            }

            // Posts the outcome to the main thread; status is checked before success, so success
            // is only read after a clean parse.
            handler.post(new Runnable() {
                @Override
                public void run() {

                    getProgressBar(AddAccountCardOTPActivity.this).setVisibility(View.INVISIBLE);
                    prefs.putString("buttonAction", "1");
                    getScrollView(AddAccountCardOTPActivity.this).setVisibility(View.VISIBLE);
                    if (status.equals("Exception")) {
                        dialogHelper.showAlert(AddAccountCardOTPActivity.this, getString(R.string.somethingwrong), getString(R.string.execution_failed_error), false);
                    } else if (success) {
                        Toast.makeText(getApplicationContext(), "OTP has been sent to your registered mobile/email address.", Toast.LENGTH_LONG).show();
                    } else {
                        dialogHelper.showAlert(AddAccountCardOTPActivity.this, getString(R.string.somethingwrong), failureMessage, false);
                    }

                }
            });
        }
    }

    /**
     * Returns exactly what validateOtpInput returns, including its side effect of setting or
     * clearing the field error.
     */
    boolean isOtpValid() {
        if (this.validateOtpInput()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts a fresh 180000 ms countdown with 1000 ms ticks. onTick shows whole seconds, so 179999
     * ms left reads "179 seconds left to expire". It is called on create and on each allowed
     * resend, and resets otpExpired to false immediately.
     */
    void startOtpTimer() {

        this.otpExpired = false;
        this.timerText.setTextColor(getResources().getColor(R.color.grayTextColor));
        new CountDownTimer(180000, 1000) {

            public void onTick(long millisUntilFinished) {
                timerText.setText(millisUntilFinished / 1000 + " seconds left to expire");
            }

            public void onFinish() {
                timerText.setText("Otp has been expired");
                timerText.setTextColor(getResources().getColor(R.color.pinkTextColor));
                // Once this is set, the resend link sends a new OTP request on its next tap.
                otpExpired = true;

            }
        }.start();
    }
}
