/*
 * Runs one step of adding a new device: the user picks a security question, types the answer,
 * ticks account or credit card and picks SMS or email, and the data goes encrypted to a server
 * that returns an OTP, after which NewDeviceOTPActivity is opened with it. On creation, initViews
 * reads intent extras, builds the endpoint URLs and starts a background thread that fetches the
 * question list; that thread posts back to the UI thread to fill the spinner or show a dialog that
 * closes the screen. A "buttonAction" preference holds "0" while a request is in flight and "1"
 * otherwise. The back arrow and back key offer to exit only when it is "1" or there is no network.
 * A side path opens SecurityQuestionRecoveryActivity and, when it returns, posts the recovery
 * details to a second endpoint.
 */
package com.zenneto.tbl.banking;

import app.config.ReceiptFragment;

import storage.PreferenceStore;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.R;
import com.zenneto.tbl.Network.ApiService;
import com.zenneto.tbl.Network.GeneralResponseBody;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import crypto.CryptoHelper;

import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.RetrofitProvider;
import app.config.AppConfig;

import adapters2.StringSpinnerAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("ALL")
public class NewDeviceChannelActivity extends AppCompatActivity {

    private EditText securityAnswerField;
    private Spinner securityQuestionSpinner;
    TextView securityQuestionLink;
    CheckBox accountCheckBox, creditCardCheckBox;
    ImageView smsIcon, emailIcon;
    Button submitButton;
    ImageView loadingOverlay;

    InputMethodManager inputMethodManager;
    ConnectionHelper connectionChecker;
    DialogHelper dialogHelper = new DialogHelper();
    HttpClient urlFetcher;
    CryptoHelper crypto;
    PreferenceStore preferences;

    /**
     * Read from the "firebaseRegid" extra and sent as the gcm_regid parameter of the OTP request.
     */
    String firebaseRegId;

    /**
     * Shared by both response handlers; each overwrites it with the status of the last array
     * element it parsed.
     */
    String resultStatus;
    String resultMessage;

    ApiService apiService;
    String questionUrl;
    String otpUrl;
    String validationUrl;
    String warning;
    String reason;
    InputStream responseStream;
    URL baseUrl = null;
    /**
     * Written by the loader thread and both handlers, then read right after to choose the dialog.
     * "" means the parse succeeded.
     */
    String errorType;
    private ProgressBar progressBar;
    private Handler handler = new Handler();
    /**
     * Kept in step by the two icon listeners so that at most one of the flags is true, and
     * otpChannel holds "sms", "email" or "" to match.
     */
    boolean smsSelected = false;
    boolean emailSelected = false;
    String otpChannel;
    /**
     * "account", "credit_card" or "" when neither box is ticked; submit refuses to go on while it
     * is "".
     */
    String accountSource = "";
    /**
     * One buffer shared by the loader thread and both network callbacks; each overwrites it before
     * use.
     */
    String responseBody;
    /**
     * Stays "" until the spinner reports a selection; submit treats an empty value as an invalid
     * question and closes the screen.
     */
    private String securityQuestion = "";
    String eblSkyIdOut;
    String gCode;
    String otpId;
    String otpValue;
    /**
     * cfId and clientId arrive as extras and are compared with "1" to decide which checkboxes get
     * enabled.
     */
    String cfId;
    String clientId;
    String prepaidId;
    /**
     * These three are filled only from the recovery screen's result and form the body of
     * recoverSecurityQuestion.
     */
    String mobileNumber;
    String accountNumber;
    String recoveryChannel;
    ReceiptFragment internetSheet;
    /**
     * Raw list of question strings, built on the loader thread and read on the UI thread only
     * after the handler post, so the spinner index maps straight onto it.
     */
    private ArrayList securityQuestions;
    /**
     * Callbacks can arrive after the user has left the screen, so every dialog they raise is shown
     * only while this is true.
     */
    boolean resumed = true;

    // Limits the dropdown height of the spinner's popup, which is only reachable via reflection
    void setSpinnerDropdownHeight(Spinner spinner, int numItems) {
        try {
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);
            // Converts a 42dp row to pixels for this screen's density, e.g. 84 px at a density of
            // 2.0.
            final int dpToDisplay = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 42, getResources().getDisplayMetrics());
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(spinner);
            // Height grows with the item count and is capped at 720 px: at 84 px per row, 5 items
            // give 420 and 10 items give 840, which is clamped to 720.
            int height = numItems * dpToDisplay;
            if (height > 720) {
                height = 720;
            }
            popupWindow.setHeight(height);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        } catch (ClassCastException e) {

        } catch (NoClassDefFoundError e) {

        }
    }

    /**
     * Only ever enables. A box whose id is not "1" keeps the enabled state the layout gave it, so
     * the user can't pick that product.
     */
    public void setCheckBoxesEnabled() {
        if (cfId.equals("1")) {
            accountCheckBox.setEnabled(true);
        }
        if (clientId.equals("1")) {
            creditCardCheckBox.setEnabled(true);
        }
    }

    /**
     * The overlay was given a click listener in initViews, which makes it clickable, so while
     * visible it swallows taps meant for the views under it.
     */
    void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    void hideProgress() {
        progressBar.setVisibility(View.GONE);
        loadingOverlay.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 6 is the one used when the recovery screen is launched from the question
        // link; a cancelled or failed result is ignored.
        if (requestCode == 6 && resultCode == RESULT_OK) {
            mobileNumber = data.getStringExtra("mobileNumber");
            accountNumber = data.getStringExtra("accNo");
            recoveryChannel = data.getStringExtra("recoveryChannel");
            recoverSecurityQuestion();
        }
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back arrow: exit is offered only when no request is pending or the
        // network is down; otherwise the user just gets a wait message.
        if (preferences.getString("buttonAction").equals("1") || !connectionChecker.isNetworkAvailable()) {
            dialogHelper.showConfirm(NewDeviceChannelActivity.this, getString(R.string.app_full_name),
                    "Do you really want to exit from add device process?", "Yes", "No", false, EBLSKYActivity.class);
        } else {
            Toast.makeText(getApplicationContext(),"Please wait while content is loading", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The order matters: initViews assigns the views, preferences and intent fields that the
     * listener setup and setCheckBoxesEnabled use next, so calling them first would hit null
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_new_device_select_channel_layout);
        internetSheet = new ReceiptFragment();
        apiService = RetrofitProvider.getRetrofit(NewDeviceChannelActivity.this).create(ApiService.class);
        initViews();
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        setCheckBoxesEnabled();
        setOtpChannelListeners();
        setCheckBoxListeners();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRuntimePermissions();
        }
        setSubmitListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    public void setCheckBoxListeners() {
        accountCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The two boxes act like radio buttons. Unticking the other box fires its listener
                // at once, which sets accountSource to "", so the assignment below must come after
                // it. For example, ticking account while credit card is ticked ends with
                // "account", not "".
                if (accountCheckBox.isChecked()) {
                    if (creditCardCheckBox.isChecked()) {
                        creditCardCheckBox.setChecked(false);
                    }
                }
                // Unticking the current box leaves accountSource empty, so submit will ask for a
                // selection again.
                accountSource = isChecked ? "account" : "";
            }
        });

        creditCardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (creditCardCheckBox.isChecked()) {
                    if (accountCheckBox.isChecked()) {
                        accountCheckBox.setChecked(false);
                    }
                }
                accountSource = isChecked ? "credit_card" : "";
            }
        });


    }

    void recoverSecurityQuestion() {
        showProgress();
        // Marked busy so the back paths show the wait message until a callback resets it to "1".
        preferences.putString("buttonAction", "0");
        try {
            List<NameValuePair> listOfParams = new ArrayList<>(20);
            listOfParams.add(new BasicNameValuePair("g_code", gCode));
            listOfParams.add(new BasicNameValuePair("os_code", "01"));
            listOfParams.add(new BasicNameValuePair("mobile_number", mobileNumber));
            listOfParams.add(new BasicNameValuePair("account_number", accountNumber));
            listOfParams.add(new BasicNameValuePair("recovery_channel", recoveryChannel));
            List<NameValuePair> finalParams = new ArrayList<>(20);
            // The parameters are encrypted with the app key and a fresh IV, and getEncodedIv's
            // string is sent beside them. The reply carries its own IV string, which is turned
            // back into a spec to decrypt the body.
            IvParameterSpec intialVector = crypto.generateIv();
            String iv = crypto.getEncodedIv();
            String params = crypto.encryptParams(listOfParams, AppConfig.apiKey, intialVector);


            retrofit2.Call<GeneralResponseBody> call = apiService.getOuterData(questionUrl, params, iv);
            call.enqueue(new Callback<GeneralResponseBody>() {

                @Override
                public void onResponse(retrofit2.Call<GeneralResponseBody> call, Response<GeneralResponseBody> response) {
                    hideProgress();
                    preferences.putString("buttonAction", "1");
                    if (response.isSuccessful()) {
                        responseBody = response.body().getResponse();
                        String ivString = response.body().getIv();
                        try {

                            IvParameterSpec initialVector = crypto.ivFromString(ivString);
                            String decrypted = crypto.decrypt(responseBody, AppConfig.apiKey, initialVector);
                            handleSecurityQuestionResponse(decrypted);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        hideProgress();
                        preferences.putString("buttonAction", "1");
                        // HTTP error statuses and transport failures both end in the same
                        // server-down alert.
                        if (resumed) {
                            dialogHelper.showAlert(NewDeviceChannelActivity.this, getString(R.string.app_full_name),
                                    getString(R.string.server_down), false);
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<GeneralResponseBody> call, Throwable throwable) {
                    hideProgress();
                    preferences.putString("buttonAction", "1");
                    if (resumed) {
                        dialogHelper.showAlert(NewDeviceChannelActivity.this, getString(R.string.app_full_name),
                                getString(R.string.server_down), false);
                    }
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so that any alert below is not covered by it.
                inputMethodManager.hideSoftInputFromWindow(securityAnswerField.getWindowToken(), 0);
                // Checks run in a fixed order and stop at the first failure: network, product box,
                // answer, question, OTP channel. Only when all pass is the OTP requested.
                if (!connectionChecker.isNetworkAvailable()) {
                    internetSheet.show(getSupportFragmentManager(), "internet_bottom");

                } else if (accountSource.equals("")) {
                    dialogHelper.showAlert(NewDeviceChannelActivity.this, getString(R.string.app_full_name), "Please select account or credit card",
                            false);
                } else if (securityAnswerField.getText().toString().length() == 0) {
                    dialogHelper.showAlert(NewDeviceChannelActivity.this, getString(R.string.app_full_name), "Please fill up security answer",
                            false);
                } else if (securityQuestion.length() < 1) {
                    new SweetAlertDialog(NewDeviceChannelActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.app_full_name))
                            .setContentText("Invalid Security Question Selected")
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
                    if (!isOtpChannelSelected()) {
                        dialogHelper.showAlert(NewDeviceChannelActivity.this, getString(R.string.app_full_name), "Please select your OTP channel",
                                false);
                    } else {
                        requestOtp();
                    }
                }
            }
        });
    }

    public void initViews() {
        preferences = new PreferenceStore(this);
        // Starts out idle; the loader thread started below switches it to busy almost at once.
        preferences.putString("buttonAction", "1");
        connectionChecker = new ConnectionHelper(this);
        crypto = new CryptoHelper();
        urlFetcher = new HttpClient();
        progressBar = (ProgressBar) findViewById(R.id.progress);
        loadingOverlay = (ImageView) findViewById(R.id.stopBack);
        // A null listener still marks the overlay clickable, which is what makes it block touches
        // while shown.
        loadingOverlay.setOnClickListener(null);
        eblSkyIdOut = getIntent().getExtras().getString("ebl_sky_id_out");
        gCode = getIntent().getExtras().getString("gCode");
        firebaseRegId = getIntent().getExtras().getString("firebaseRegid");

        cfId = getIntent().getExtras().getString("addNewDevicecfId");
        clientId = getIntent().getExtras().getString("addNewDeviceclientId") ;
        prepaidId = getIntent().getExtras().getString("addNewDeviceprepaidId");

        // The first two endpoints are called through getOuterData with encrypted parameters. The
        // third is read as plain JSON by the loader thread.
        questionUrl = AppConfig.baseUrl + "login/recover_security_question";
        otpUrl = AppConfig.baseUrl + "login/get_device_activation_otp";
        validationUrl = AppConfig.baseUrl + "api_validation/appsUserPasswordPolicy?vg_code=VG001";
        ImageView backButton = (ImageView) findViewById(R.id.img_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preferences.getString("buttonAction").equals("1") || !connectionChecker.isNetworkAvailable()) {
                    new SweetAlertDialog(NewDeviceChannelActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Attention!!!")
                            .setContentText("Do you really want to exit from add device process?")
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
                } else {
                    Toast.makeText(getApplicationContext(),"Please wait while content is loading", Toast.LENGTH_LONG).show();
                }
            }

        });
        securityAnswerField = (EditText) findViewById(R.id.security_answer_field);
        securityQuestionSpinner = (Spinner) findViewById(R.id.questionOptions);
        securityQuestionLink = (TextView) findViewById(R.id.lnk_security_ques);
        // Progress stays up until the loader's posted runnable hides it, whether the load works or
        // fails.
        showProgress();
        new Thread(new SecurityQuestionLoader()).start();
        securityQuestionLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!connectionChecker.isNetworkAvailable()) {
                    internetSheet.show(getSupportFragmentManager(), "internet_bottom");
                } else {
                    new SweetAlertDialog(NewDeviceChannelActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("Attention!")
                            .setContentText("Do you want to send your security question on your recovery email address?")
                            .setConfirmText("Confirm")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    sDialog.dismiss();
                                    // Launched for a result so that onActivityResult can receive
                                    // the mobile number, account number and channel the user
                                    // enters there.
                                    Intent intent = new Intent(getBaseContext(), SecurityQuestionRecoveryActivity.class);

                                    startActivityForResult(intent, 6);
                                }
                            })
                            .setCancelText("Not now!")
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismissWithAnimation();
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
        accountCheckBox = (CheckBox) findViewById(R.id.cb_account);
        creditCardCheckBox = (CheckBox) findViewById(R.id.cb_credit_card);
        smsIcon = (ImageView) findViewById(R.id.iv_sms);
        emailIcon = (ImageView) findViewById(R.id.iv_email);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    void showSecurityQuestions() {

        // The array and securityQuestions hold the same strings in the same order, so a spinner
        // position indexes both.
        String[] questionArray = (String[]) securityQuestions.toArray(new String[securityQuestions.size()]);
        setSpinnerDropdownHeight(securityQuestionSpinner, questionArray.length);
        securityQuestionSpinner.setAdapter(new StringSpinnerAdapter(NewDeviceChannelActivity.this, R.layout.spinner_item, questionArray, securityQuestionSpinner));

        securityQuestionSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the text of the chosen question; this exact string is sent as
                // security_question.
                securityQuestion = (String) securityQuestions.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    void requestRuntimePermissions() {
    }

    void requestOtp() {
        showProgress();
        // Busy flag and progress are set before the request is built, and reset in both callbacks.
        preferences.putString("buttonAction", "0");
        List<NameValuePair> listOfParams = new ArrayList<>(20);
        listOfParams.add(new BasicNameValuePair("ebl_sky_id_out", eblSkyIdOut));
        // The device identifier comes from the "identifier" preference, which is not set anywhere
        // in this activity.
        listOfParams.add(new BasicNameValuePair("imei_no_out", preferences.getString("identifier")));
        listOfParams.add(new BasicNameValuePair("g_code", gCode));
        listOfParams.add(new BasicNameValuePair("gcm_regid", firebaseRegId));
        listOfParams.add(new BasicNameValuePair("os_code", "01"));
        listOfParams.add(new BasicNameValuePair("account_source", accountSource));
        listOfParams.add(new BasicNameValuePair("otp_channel", otpChannel));
        listOfParams.add(new BasicNameValuePair("security_question", securityQuestion));
        // The answer is trimmed only here; the empty-answer check in submit uses the untrimmed
        // text.
        listOfParams.add(new BasicNameValuePair("security_answer", securityAnswerField.getText().toString().trim()));

        try {
            IvParameterSpec intialVector = crypto.generateIv();
            String iv = crypto.getEncodedIv();
            String params = crypto.encryptParams(listOfParams, AppConfig.apiKey, intialVector);
            retrofit2.Call<GeneralResponseBody> call = apiService.getOuterData(otpUrl, params, iv);
            call.enqueue(new Callback<GeneralResponseBody>() {

                @Override
                public void onResponse(retrofit2.Call<GeneralResponseBody> call, Response<GeneralResponseBody> response) {
                    // The idle flag and progress are reset before the status is checked, so they
                    // are cleared on success and on HTTP errors alike.
                    preferences.putString("buttonAction", "1");
                    hideProgress();
                    if (response.isSuccessful()) {
                        responseBody = response.body().getResponse();
                        String ivString = response.body().getIv();
                        try {
                            IvParameterSpec initialVector = crypto.ivFromString(ivString);
                            String decrypted = crypto.decrypt(responseBody, AppConfig.apiKey, initialVector);
                            handleOtpResponse(decrypted);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        response.toString();
                        if (resumed) {
                            dialogHelper.showAlert(NewDeviceChannelActivity.this, getString(R.string.app_full_name),
                                    getString(R.string.server_down), false);
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<GeneralResponseBody> call, Throwable throwable) {
                    throwable.toString();
                    hideProgress();
                    preferences.putString("buttonAction", "1");
                    if (resumed) {
                        dialogHelper.showAlert(NewDeviceChannelActivity.this, getString(R.string.app_full_name),
                                getString(R.string.server_down), false);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when either channel flag is set, which the icon listeners allow for at most one
     * at a time.
     */
    public Boolean isOtpChannelSelected() {
        if (smsSelected) {
            return smsSelected;
        } else if (emailSelected) {
            return emailSelected;
        } else {
            return false;
        }
    }

    public void setOtpChannelListeners() {
        smsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected icon clears the choice. Tapping the other icon selects it
                // and clears the first: with SMS selected, tapping email leaves otpChannel
                // "email", emailSelected true and smsSelected false.
                if (smsSelected) {
                    otpChannel = "";
                    smsIcon.setImageResource(R.drawable.sms);
                    smsSelected = false;
                } else {
                    otpChannel = "sms";
                    smsIcon.setImageResource(R.drawable.sms_selected);
                    smsSelected = true;

                    if (emailSelected) {
                        emailSelected = false;
                        emailIcon.setImageResource(R.drawable.email);
                    }
                }
            }
        });

        emailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emailSelected) {
                    otpChannel = "";
                    emailIcon.setImageResource(R.drawable.email);
                    emailSelected = false;
                } else {
                    otpChannel = "email";
                    emailIcon.setImageResource(R.drawable.email_selected);
                    emailSelected = true;
                    if (smsSelected) {
                        smsSelected = false;
                        smsIcon.setImageResource(R.drawable.sms);
                    }
                }
            }
        });
    }


    void handleOtpResponse(String responseBody) {
        try {
            JSONObject root = new JSONObject(responseBody);
            JSONArray myLoginData = root.getJSONArray("get_device_activation_otp");
            // Each element overwrites the status and its fields, so the last element decides the
            // outcome. Success fills otpId and otpValue, failure fills REASON and WARNING.
            for (int i = 0; i < myLoginData.length(); i++) {
                JSONObject c = myLoginData.getJSONObject(i);
                resultStatus = c.getString("ISSUCCESS");
                if (resultStatus.equals("Y")) {
                    otpId = c.getString("otpId");
                    otpValue = c.getString("otpValue");
                } else {
                    reason = c.getString("REASON");
                    warning = c.getString("WARNING");
                }
            }
            // Any missing key or bad JSON throws and is turned into "Exception", which leads to
            // the server-down alert instead of navigation.
            errorType = "";
        } catch (Exception e) {
            errorType = "Exception";
        }
        if (errorType.equals("Exception")) {
            if (resumed) {
                dialogHelper.showAlert(NewDeviceChannelActivity.this, getString(R.string.app_full_name),
                        getString(R.string.server_down), false);
            }
        } else {
            // On "Y" the OTP id and value, the id from the "ebl_sky_id_out" extra (sent on as
            // "ebl_sky_id") and gCode are passed on. Any other status shows WARNING under a login
            // error title.
            if (resultStatus.equals("Y")) {
                Bundle bundle = new Bundle();
                bundle.putString("otpId", otpId);
                bundle.putString("otpValue", otpValue);
                bundle.putString("ebl_sky_id", eblSkyIdOut);
                bundle.putString("gCode", gCode);
                Intent intent = new Intent(getBaseContext(), NewDeviceOTPActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                if (resumed) {
                    dialogHelper.showAlert(NewDeviceChannelActivity.this, "Login Error", warning, false);
                }
            }
        }
    }

    void handleSecurityQuestionResponse(String responseBody) {
        try {
            JSONObject root = new JSONObject(responseBody);
            JSONArray myLoginData = root.getJSONArray("recover_security_question");
            for (int i = 0; i < myLoginData.length(); i++) {
                JSONObject c = myLoginData.getJSONObject(i);
                // The "success" value is read as text and compared with "true" below; any other
                // text takes the error branch and shows the server's msg.
                resultStatus = c.getString("success");
                resultMessage = c.getString("msg");
            }
            errorType = "";
        } catch (Exception e) {
            errorType = "Exception";
        }
        if (errorType.equals("Exception")) {
            if (resumed) {
                dialogHelper.showAlert(NewDeviceChannelActivity.this, getString(R.string.app_full_name),
                        getString(R.string.server_down), false);
            }
        } else {
            if (resultStatus.equals("true")) {
                if (resumed) {
                    // Success and failure both show the server's message; only the title and the
                    // last showAlert argument differ.
                    dialogHelper.showAlert(NewDeviceChannelActivity.this, getString(R.string.success), resultMessage, true);
                }
            } else {
                if (resumed) {
                    dialogHelper.showAlert(NewDeviceChannelActivity.this, "System Error", resultMessage, false);
                }
            }
        }
    }

    // Loads the list of security questions in the background and shows them on the UI thread
    private class SecurityQuestionLoader implements Runnable {


        @Override
        public void run() {
            // Runs on a worker thread; the busy flag is set here and cleared only inside the
            // posted runnable.
            preferences.putString("buttonAction", "0");
            try {
                URL url = new URL(validationUrl);
                responseStream = urlFetcher.openStream(getBaseContext(), url);
                // readLine drops line breaks, so the body is rebuilt as one line before being
                // parsed as JSON.
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                responseStream.close();

                responseBody = sb.toString();

                JSONObject obj = new JSONObject(responseBody);
                JSONArray jsonArray = obj.getJSONArray("validation");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jb = jsonArray.getJSONObject(i);
                    // optJSONArray returns null when the key is absent. The length call then
                    // throws, which is caught as a general Exception and ends in the server-down
                    // dialog.
                    JSONArray security_questions = jb.optJSONArray("securityQuestion");
                    // The list is rebuilt for each element of "validation", so with several
                    // elements only the last element's questions remain.
                    securityQuestions = new ArrayList();
                    for (int n = 0; n < security_questions.length(); n++) {
                        String questionString = security_questions.getString(n);
                        // Only the text before the first carriage return is kept: "Q1\rextra"
                        // becomes "Q1", and a string with no "\r" is kept whole.
                        String[] questionNoArray = questionString.split("\r");
                        String questionNo = questionNoArray[0];
                        securityQuestions.add(questionNo);
                    }
                }
                errorType = "";
            } catch (JSONException e) {
                // A JSON error does not take the "Exception" branch below. It falls to the null or
                // empty check, which shows the same dialog when no questions were collected.
                errorType = "JSONException";
            } catch (Exception e) {
                errorType = "Exception";
            }

            // The handler was created with the activity on the main thread, so views are touched
            // only from there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    preferences.putString("buttonAction", "1");
                    hideProgress();
                    if (errorType.equals("Exception")) {
                        if (resumed) {
                            new SweetAlertDialog(NewDeviceChannelActivity.this, SweetAlertDialog.WARNING_TYPE)
                                    .setTitleText(getString(R.string.app_full_name))
                                    .setContentText(getString(R.string.server_down))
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
                    } else {
                        // Both failure paths offer only an OK button that finishes the activity,
                        // since the step can't go on without a question list.
                        if (securityQuestions == null || securityQuestions.size() < 1) {
                            if (resumed) {
                                new SweetAlertDialog(NewDeviceChannelActivity.this, SweetAlertDialog.WARNING_TYPE)
                                        .setTitleText(getString(R.string.app_full_name))
                                        .setContentText(getString(R.string.server_down))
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
                        } else {
                            showSecurityQuestions();
                        }
                    }
                }
            });
        }
    }
}
