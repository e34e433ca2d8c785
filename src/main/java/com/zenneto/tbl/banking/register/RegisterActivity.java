/*
 * Collects the details for registering, or for resetting access, by account number or by card,
 * checks them on the device, and posts them as one encrypted form request whose decrypted reply
 * decides whether the OTP screen opens. On creation, initViews reads the intent extras that steer
 * every later step, builds the endpoint URLs, and starts a worker thread that fetches the
 * security-question list to fill the spinner. Submitting runs onSubmitClick, then validateInputs,
 * then submitRegistration, whose Retrofit callback decrypts the reply and hands it to
 * handleRegisterResponse. In the reset flow, a second path opens a recovery screen, and its result
 * makes requestRecoveryOtp post a recovery request that handleRecoverResponse reports. The
 * "buttonAction" preference is "0" while a load or request runs and "1" otherwise, and
 * onBackPressed reads it to keep the user on the screen mid-load.
 */
package com.zenneto.tbl.banking.register;

import config.AccountNumberStore;
import app.config.AppConfig;
import app.config.ReceiptFragment;

import data.DeviceCodeProvider;
import storage.PreferenceStore;

import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.RetrofitProvider;
import app.auth.SecurityInitializer;

import crypto.CryptoHelper;

import datepicker.DatePickerBuilder;
import adapters2.StringSpinnerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.R;
import com.zenneto.tbl.Network.ApiService;
import com.zenneto.tbl.Network.GeneralResponseBody;
import com.zenneto.tbl.banking.SecurityQuestionRecoveryActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Text of the question chosen in the spinner; it stays empty until the spinner reports a
     * selection, and onSubmitClick ends the screen rather than submit while it is empty.
     */
    private String securityQuestion = "";

    TextView titleView;
    LinearLayout cardDetailsLayout;
    LinearLayout accountLayout;
    TextInputLayout expiryInputLayout;

    CardView cardView;

    EditText emailField;
    EditText accountField;
    EditText expiryField;
    EditText cardField;
    EditText mobileField;
    private EditText answerField;
    TextView sendQuestionLink;
    ImageView smsOptionView;
    ImageView emailOptionView;
    Button submitButton;

    String requestUrl;
    String requestId;
    String errorStatus;
    String message;
    String successFlag;
    String gCode;
    String expiryDate;
    String expiryDisplay;
    /**
     * Either "account_number" or "credit_card" from the intent; every check other than equality
     * with "account_number" treats the value as card mode, but onSubmitClick only submits for
     * these two exact values.
     */
    String registerWith;

    String registrationOptionLabel;
    String mobileNumber;
    /**
     * "register" selects the registration endpoints and the raId reply key; any other value is
     * handled as the reset flow.
     */
    String flowType;
    /**
     * "sms", "email" or "" as left by the two toggle handlers; sent to the server as otp_channel.
     */
    String otpChannel;
    String otp;
    String responseBody;
    String recoveryChannel;
    String recoveryMobile;
    String accountNumber;

    private Spinner questionSpinner;

    /**
     * The toggle handlers keep at most one of these two flags true at a time.
     */
    boolean smsSelected = false;
    boolean emailSelected = false;

    InputMethodManager inputMethodManager;

    /**
     * Request code that onActivityResult matches to recognise the result of the security-question
     * recovery screen.
     */
    private static final int RECOVER_QUESTION_REQUEST = 7;

    InputStream responseStream;
    private ImageView loadingView;
    private ProgressBar progressBar;

    /**
     * Built with no Looper argument while the activity is constructed, so it posts to the main
     * thread; the question loader uses it for every view change.
     */
    private Handler mainHandler = new Handler();
    ReceiptFragment noInternetSheet;
    DialogHelper dialogHelper = new DialogHelper();

    Boolean isSuccess;
    Boolean defaultFalse = false;

    ApiService apiService;

    HttpClient httpClient;
    ConnectionHelper connectionHelper;
    CryptoHelper cipherHelper;
    DeviceCodeProvider deviceInfo;
    /**
     * Holds the "buttonAction" loading flag and supplies the stored "identifier" value that both
     * requests send.
     */
    PreferenceStore buttonStatePrefs;

    String registerUrl;
    String verifyPhoneUrl;
    String accountResetUrl;
    String cardResetUrl;
    String recoverQuestionUrl;
    String policyUrl;


    /**
     * Filled by handleResponse on the loader thread and read on the main thread after the loader's
     * final post; spinner positions index straight into it.
     */
    private ArrayList securityQuestions = new ArrayList();

    private Boolean validateInputs() {
        boolean validated = false;
        if(mobileField.getText().toString().length() < 11){
            Toast.makeText(this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
        }else if(emailField.getText().toString().length() < 5){
            Toast.makeText(this, "Please enter valid email address", Toast.LENGTH_SHORT).show();
        }else{
            // For accounts, fewer than 15 characters fails; exactly 15 also needs the dash at
            // index 4 that accountWatcher inserts. The 15-character input filter set in initViews
            // for this mode keeps typed values from going past 15.
            if(registerWith.equals("account_number") ){
                if(accountField.getText().toString().length() < 15){
                    Toast.makeText(this, "Account number must be at least 15 digit", Toast.LENGTH_SHORT).show();
                }else if(accountField.getText().toString().length() == 15){
                    if(accountField.getText().toString().charAt(4) != '-') {
                        Toast.makeText(this, "Enter valid account number", Toast.LENGTH_SHORT).show();
                    }else if(answerField.getText().toString().length() < 1){
                        Toast.makeText(this, "Security answer field can not be empty", Toast.LENGTH_SHORT).show();
                    }
                    else{
                        validated = true;
                    }
                }
                else if(answerField.getText().toString().length() < 1){
                    Toast.makeText(this, "Security answer field can not be empty", Toast.LENGTH_SHORT).show();
                }else{
                    validated = true;
                }
            }else if (registerWith.equals("credit_card")) {
                // Card length is reported, but the remaining fields are still checked
                boolean cardValid;
                if(cardField.getText().toString().length() < 16){
                    Toast.makeText(this, "Card number must be 16 digit", Toast.LENGTH_SHORT).show();
                    cardValid = false;
                }else{
                    cardValid = true;
                }
                // split drops trailing empty parts, so "08-27" gives two parts and passes, while
                // "08-" or "08" gives one part and fails.
                if(expiryField.getText().toString().split("-").length < 2){
                    Toast.makeText(this, "Please insert valid card expiry month", Toast.LENGTH_SHORT).show();
                }else if(answerField.getText().toString().length() < 1){
                    Toast.makeText(this, "Security answer field can not be empty", Toast.LENGTH_SHORT).show();
                }else{
                    // A short card number already raised its toast above; here it still makes the
                    // result false even though every later check passed.
                    validated = cardValid;
                }
            }else{
                // Any other registration mode passes validation; onSubmitClick then shows the
                // system error instead of submitting.
                validated = true;
            }
        }
        return validated;
    }

    /**
     * Hides the keyboard and stores the trimmed mobile number first, because submitRegistration
     * reads mobileNumber rather than the field. Offline it only shows the no-internet sheet;
     * online it checks the inputs, then the chosen question, then the OTP channel, and submits
     * only when all three pass.
     */
    private void onSubmitClick(View view) {
        inputMethodManager.hideSoftInputFromWindow(answerField.getWindowToken(), 0);
        mobileNumber = mobileField.getText().toString().trim();
        if (!connectionHelper.isNetworkAvailable()) {
            noInternetSheet.show(getSupportFragmentManager(), "internet_bottom");
        } else {
            if(validateInputs()){
                // Empty when the question list failed to load or no selection was reported;
                // confirming this dialog closes the whole screen.
                if(securityQuestion.length() < 1){
                    new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText(getString(R.string.AppName))
                            .setContentText("Invalid Security Question Selected")
                            .setConfirmText("OK")
                            .setConfirmClickListener(dialog -> {
                                dialog.dismiss();
                                finish();
                            })
                            .show();
                }else if(!isOtpChannelSelected()){
                    dialogHelper.showAlert(RegisterActivity.this, getString(R.string.AppName),"Please select your OTP channel", false);
                }else{
                    // Both modes call the same method; submitRegistration itself picks the
                    // endpoint and fields from registerWith and flowType.
                    if(registerWith.equals("account_number")) {
                        submitRegistration();
                    }else if(registerWith.equals("credit_card")){
                        submitRegistration();
                    }
                    else {
                        dialogHelper.showAlert(RegisterActivity.this, getString(R.string.AppName),getString(R.string.system_error), false);
                    }
                }
            }
        }
    }

    public void setupToggles() {

        smsOptionView.setOnClickListener((v) -> onSmsToggle(v));
        emailOptionView.setOnClickListener((v) -> onEmailToggle(v));

    }

    public void setupSubmit() {
        submitButton.setOnClickListener((v) -> onSubmitClick(v));
    }

    /**
     * Tapping the selected channel clears it; selecting email deselects SMS, so otpChannel is
     * "email" here, or "" after deselecting.
     */
    private void onEmailToggle(View v) {
        if (emailSelected) {
            otpChannel = "";
            emailOptionView.setImageResource(R.drawable.ic_email);
            emailSelected = false;
        } else {
            otpChannel = "email";
            emailOptionView.setImageResource(R.drawable.ic_email_green);
            emailSelected = true;
            if (smsSelected) {
                smsSelected = false;
                smsOptionView.setImageResource(R.drawable.ic_sms);
            }
        }
    }

    /**
     * Mirror of onEmailToggle: selecting SMS clears email, so both flags are never true together
     * and otpChannel matches the one set flag.
     */
    private void onSmsToggle(View v) {
        if (smsSelected) {
            otpChannel = "";
            smsOptionView.setImageResource(R.drawable.ic_sms);
            smsSelected = false;
        } else {
            otpChannel = "sms";
            smsOptionView.setImageResource(R.drawable.ic_sms_green);
            smsSelected = true;
            if (emailSelected) {
                emailSelected = false;
                emailOptionView.setImageResource(R.drawable.ic_email);
            }
        }
    }

    /**
     * Handles the back arrow; unlike onBackPressed it asks for confirmation without checking the
     * loading flag.
     */
    private void onExitClick(View v) {
        new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Attention!!!")
                .setContentText("Do you really want to exit from registration process?")
                .setConfirmText("Yes")
                .setConfirmClickListener(dialog -> {
                    dialog.dismiss();
                    finish();
                })
                .setCancelText("No")

                .show();
    }

    @Override
    public void onBackPressed() {
        // While a load or request runs ("buttonAction" not "1") and the network is up, back only
        // shows a toast; when idle, or offline, it asks before finishing.
        if (!buttonStatePrefs.getString("buttonAction").equals("1") && connectionHelper.isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();

        } else {
            new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Attention!!!")
                    .setContentText("Do you really want to exit from registration process?")
                    .setConfirmText("Yes")
                    .setConfirmClickListener(sweetAlertDialog -> onExitConfirmed(sweetAlertDialog))
                    .setCancelText("No")

                    .show();
        }
    }
    /**
     * The link that triggers this is made visible only in the reset flow in initViews; offline it
     * shows the no-internet sheet instead of the dialog.
     */
    private void onSendQuestionClick(View v) {

        if (!connectionHelper.isNetworkAvailable()) {
            noInternetSheet.show(getSupportFragmentManager(), "internet_bottom");
        } else {
            new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.WARNING_TYPE)
                    .setTitleText("Attention!")
                    .setContentText("Do you want to send your security question on your recovery email address?")
                    .setConfirmText("Confirm")
                    .setConfirmClickListener(dialog -> onRecoveryConfirmed(dialog))
                    .setCancelText("Not now!")
                    .setCancelClickListener(dialog -> dismissDialog(dialog))
                    .show();
        }
    }

    /**
     * Opens the recovery screen for a result; onActivityResult picks up its reply under
     * RECOVER_QUESTION_REQUEST.
     */
    private void onRecoveryConfirmed(SweetAlertDialog dialog) {
        dialog.dismissWithAnimation();
        dialog.dismiss();

        Intent intent = new Intent(getBaseContext(), SecurityQuestionRecoveryActivity.class);
        startActivityForResult(intent, RECOVER_QUESTION_REQUEST);
    }

    private static void dismissDialog(SweetAlertDialog dialog) {
        dialog.dismissWithAnimation();
        dialog.dismiss();
    }

    private void onExitConfirmed(SweetAlertDialog dialog) {
        dialog.dismiss();
        finish();
    }

    /**
     * Posts the mobile number, account number and channel that onActivityResult stored, encrypted
     * under AppConfig.apiKey. On a successful HTTP reply the loading state is reset by
     * handleRecoverResponse, while every failure branch here resets it directly.
     */
    void requestRecoveryOtp() {
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        buttonStatePrefs.putString("buttonAction", "0");
        try {
            List nameValuePairs = new ArrayList(20);
            nameValuePairs.add(new BasicNameValuePair("g_code", gCode));
            nameValuePairs.add(new BasicNameValuePair("os_code", "01"));
            nameValuePairs.add(new BasicNameValuePair("mobile_number", recoveryMobile));
            nameValuePairs.add(new BasicNameValuePair("account_number", accountNumber));
            nameValuePairs.add(new BasicNameValuePair("recovery_channel", recoveryChannel));

            new ArrayList(20);

            // iv encrypts the parameter list, and encodedIv travels with the encrypted text in the
            // same call.
            IvParameterSpec iv = cipherHelper.generateIv();
            String encodedIv = cipherHelper.getEncodedIv();

            String encryptedParams = cipherHelper.encryptParams(nameValuePairs, AppConfig.apiKey, iv);

            requestUrl = recoverQuestionUrl;
            // getOuterData takes the full URL, so the shared requestUrl field is pointed at the
            // recovery endpoint first.
            Call<GeneralResponseBody> call = apiService.getOuterData(requestUrl, encryptedParams, encodedIv);// URL and parms
            // Retrofit on Android delivers these callbacks on the main thread, which is why they
            // touch views directly.
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    //Called when a request could not be sent
                    progressBar.setVisibility(View.INVISIBLE);
                    buttonStatePrefs.putString("buttonAction", "1");
                    loadingView.setVisibility(View.GONE);
                    // Show dialog
                    dialogHelper.showAlert(RegisterActivity.this, getString(R.string.AppName) ,getString(R.string.system_error), false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // A non-2xx status goes to the else branch; only a 2xx body is decrypted with
                    // the IV that the reply carries.
                    if (response.isSuccessful()) {
                        //responseBody is the Encrypted response string
                        responseBody = ((GeneralResponseBody) response.body()).getResponse();
                        //stringIv is the String form of IV
                        String stringIv = ((GeneralResponseBody) response.body()).getIv();

                        try {
                            //iv is now the IvParameterSpec type
                            IvParameterSpec iv = cipherHelper.ivFromString(stringIv);
                            //Results contains the Decrypted plain-text
                            String result = cipherHelper.decrypt(responseBody, AppConfig.apiKey, iv);
                            // handleRecoverResponse hides the spinner and sets "buttonAction" back
                            // to "1", so this branch does not.
                            handleRecoverResponse(result);

                        } catch (Exception e) {
                            e.printStackTrace();
                            progressBar.setVisibility(View.INVISIBLE);
                            buttonStatePrefs.putString("buttonAction", "1");
                            loadingView.setVisibility(View.GONE);
                            dialogHelper.showAlert(RegisterActivity.this, getString(R.string.AppName) ,getString(R.string.system_error), false);
                        }
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        buttonStatePrefs.putString("buttonAction", "1");
                        loadingView.setVisibility(View.GONE);
                        dialogHelper.showAlert(RegisterActivity.this, getString(R.string.AppName) ,getString(R.string.system_error), false);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Chooses one of four endpoints from registerWith and flowType: account with register posts to
     * registration/save, account with reset to password/account_reset, card with register to
     * registration/verify_phone, and card with reset to password/card_reset. The request is
     * encrypted and sent asynchronously, and a 2xx reply is passed on to handleRegisterResponse.
     */
    void submitRegistration() {
        loadingView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        buttonStatePrefs.putString("buttonAction", "0");
        if(!registerWith.equals("account_number")) {
            // The field holds MM-YY, the request expects YY-MM
            String[] parts = expiryField.getText().toString().split("-");
            // "08-27" splits into ["08","27"] and becomes "27-08"; this overwrites any value
            // setExpiry stored, so the current field text is what gets sent, and it relies on
            // validateInputs having confirmed two parts.
            expiryDate = parts[1] + "-" + parts[0];
        }
        try {
            List nameValuePairs = new ArrayList(20);

            if (registerWith.equals("account_number")) {
                nameValuePairs.add(new BasicNameValuePair("account_number", accountField.getText().toString()));

                // Stored locally before the request is sent, whatever the server later answers.
                AccountNumberStore.saveAccountNumber(accountField.getText().toString(), this);

                // The stored "identifier" preference is sent as imei_no here and again as
                // identifier further down, in both modes.
                nameValuePairs.add(new BasicNameValuePair("imei_no", buttonStatePrefs.getString("identifier")));
                if (flowType.equals("register"))
                    requestUrl = registerUrl;
                else
                    requestUrl = accountResetUrl;
            } else {
                if (flowType.equals("register")) {
                    requestUrl = verifyPhoneUrl;
                    nameValuePairs.add(new BasicNameValuePair("imei_no", buttonStatePrefs.getString("identifier")));
                } else {
                    requestUrl = cardResetUrl;
                    nameValuePairs.add(new BasicNameValuePair("imei_no", buttonStatePrefs.getString("identifier")));
                }
                nameValuePairs.add(new BasicNameValuePair("card_number", cardField.getText().toString()));
                nameValuePairs.add(new BasicNameValuePair("expiry", expiryDate));

            }
            nameValuePairs.add(new BasicNameValuePair("security_question", securityQuestion));

            nameValuePairs.add(new BasicNameValuePair("security_answer", answerField.getText().toString().trim()));

            //removing country code prefix from mobile number to send it to the back end.
            if(mobileNumber.startsWith("+88"))
                mobileNumber = mobileNumber.substring(3);
            else if(mobileNumber.startsWith("88"))
                mobileNumber = mobileNumber.substring(2);
            // After the prefix handling, a number that began with "+88" has lost three characters
            // and one that began with "88" has lost two; other numbers are sent unchanged.
            nameValuePairs.add(new BasicNameValuePair("mobile_number", mobileNumber));
            // Email is lowercased for the request, but the field itself keeps what was typed.
            nameValuePairs.add(new BasicNameValuePair("email", emailField.getText().toString().toLowerCase()));
            nameValuePairs.add(new BasicNameValuePair("otp_channel", otpChannel));
            nameValuePairs.add(new BasicNameValuePair("registration_option", registerWith));
            nameValuePairs.add(new BasicNameValuePair("g_code", gCode));
            nameValuePairs.add(new BasicNameValuePair("os_code", "01"));
            nameValuePairs.add(new BasicNameValuePair("identifier", buttonStatePrefs.getString("identifier")));

            new ArrayList(20);

            IvParameterSpec iv = cipherHelper.generateIv();
            String encodedIv = cipherHelper.getEncodedIv();

            String encryptedParams = cipherHelper.encryptParams(nameValuePairs, AppConfig.apiKey, iv);

            Call<GeneralResponseBody> call = apiService.getOuterData(requestUrl, encryptedParams, encodedIv);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    t.getMessage();
                    progressBar.setVisibility(View.INVISIBLE);
                    buttonStatePrefs.putString("buttonAction", "1");
                    loadingView.setVisibility(View.GONE);
                    dialogHelper.showAlert(RegisterActivity.this, getString(R.string.AppName) ,getString(R.string.system_error), false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // The loading state is reset before decrypting, so it clears even when
                    // decryption or parsing later fails.
                    if (response.isSuccessful()) {
                        progressBar.setVisibility(View.INVISIBLE);
                        buttonStatePrefs.putString("buttonAction", "1");
                        loadingView.setVisibility(View.GONE);
                        //responseBody is the Encrypted response string
                        responseBody = ((GeneralResponseBody) response.body()).getResponse();
                        //stringIv is the String form of IV
                        String stringIv = ((GeneralResponseBody) response.body()).getIv();

                        try {
                            IvParameterSpec iv = cipherHelper.ivFromString(stringIv);
                            String result = cipherHelper.decrypt(responseBody, AppConfig.apiKey, iv);
                            // Runs on the main thread, so handleRegisterResponse can show dialogs
                            // and start the next screen directly.
                            handleRegisterResponse(result);
                        } catch (Exception e) {
                        }
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        buttonStatePrefs.putString("buttonAction", "1");
                        loadingView.setVisibility(View.GONE);
                        dialogHelper.showAlert(RegisterActivity.this, getString(R.string.AppName) ,getString(R.string.system_error), false);
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * gCode is read once at setup and sent as g_code in both the registration and the recovery
     * requests.
     */
    public void initGCode() {
        gCode = deviceInfo.getDeviceCode();

    }

    /**
     * True when either channel flag is set; onSubmitClick uses it to demand an OTP channel before
     * submitting.
     */
    public Boolean isOtpChannelSelected() {
        if (smsSelected) {
            return smsSelected;
        } else if (emailSelected) {
            return emailSelected;
        }
        return false;
    }

    /**
     * The picker passes its YY-MM value as date and its MM-YY value as display; only display goes
     * into the field, which also runs expiryWatcher.
     */
    private void setExpiry(String date, String display) {
        expiryField.setText(display);
        expiryDate = date;
        expiryDisplay = display;
    }

    /**
     * The first format string produces the stored date and the second the shown text, matching
     * setExpiry's argument order.
     */
    private void onExpiryClick(View v) {
        new DatePickerBuilder(this)
                .setPickerType(DatePickerBuilder.PickerType.MONTH_YEAR)
                .setDateSelectListener("YY-MM", "MM-YY", (date, display) -> setExpiry(date, display))
                .show();
    }


    /**
     * Runs on the worker thread started in initViews because it does a blocking HTTP read; every
     * view change is posted to mainHandler. The final post closes the screen after a general
     * exception or an empty list, and otherwise fills the spinner from securityQuestions.
     */
    private class SecurityQuestionLoader implements Runnable {

        private SecurityQuestionLoader() {

        }


        @Override
        public void run() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // Only the preference write happens on the worker thread; the loading views were
            // changed through the post above.
            buttonStatePrefs.putString("buttonAction", "0");
            try {
                URL url = new URL(policyUrl);
                responseStream = httpClient.openStream(getBaseContext(), url);

                // Reads the body as ISO-8859-1 and joins the lines without separators, so line
                // breaks are gone before the JSON is parsed.
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        responseStream, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;

                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                responseStream.close();
                responseBody = sb.toString();
                handleResponse(responseBody);
                // Cleared only after handleResponse returns normally; each failure sets a label
                // instead.
                errorStatus = "";
            } catch (JSONException e) {
                // The final post checks only for "Exception", so a parse failure falls through to
                // the empty-list test, and any questions added before the failure still fill the
                // spinner.
                errorStatus = "JSONException";
            } catch (Exception e) {
                errorStatus = "Exception";
            }

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    buttonStatePrefs.putString("buttonAction", "1");
                    loadingView.setVisibility(View.GONE);

                    if (errorStatus.equals("Exception")) {

                        new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.AppName))
                                .setContentText(getString(R.string.system_error))
                                .setConfirmText("OK")
                                .setConfirmClickListener(sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                })
                                .show();

                    } else if (securityQuestions.size() < 1) {
                        new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.AppName))
                                .setContentText(getString(R.string.system_error))
                                .setConfirmText("OK")
                                .setConfirmClickListener(sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    finish();
                                })
                                .show();
                    } else {

                        // The spinner keeps the list's order, so the position passed to
                        // onItemSelected indexes the same entry in securityQuestions.
                        String[] spinnerItems = (String[]) securityQuestions.toArray(new String[securityQuestions.size()]);
                        questionSpinner.setAdapter(new StringSpinnerAdapter(RegisterActivity.this, R.layout.question_spinner_item, spinnerItems, questionSpinner));

                    }
                }
            });


        }
    }

    /**
     * Expects the intent to carry extras with registerWith, registerWithDis and registerOrForgot.
     * buttonStatePrefs and the loading views are set before the loader thread starts because that
     * thread uses them; the fields bound after the start are ones the loader never reads.
     */
    public void initViews() {
        smsOptionView = (ImageView) findViewById(R.id.smsIcon);
        emailOptionView = (ImageView) findViewById(R.id.emailIcon);
        cardView = (CardView) findViewById(R.id.cardView);
        submitButton = (Button) findViewById(R.id.submitButton);
        registerWith = getIntent().getExtras().getString("registerWith");
        registrationOptionLabel = getIntent().getExtras().getString("registerWithDis");
        flowType = getIntent().getExtras().getString("registerOrForgot");
        loadingView = (ImageView) findViewById(R.id.loadingImage);
        loadingView.setOnClickListener(null);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        connectionHelper = new ConnectionHelper(this);
        cipherHelper = new CryptoHelper();
        httpClient = new HttpClient();
        deviceInfo = new DeviceCodeProvider(this);

        String baseUrl = AppConfig.baseUrl;
        registerUrl = baseUrl + "registration/save";
        verifyPhoneUrl = baseUrl + "registration/verify_phone";
        accountResetUrl = baseUrl + "password/account_reset";
        cardResetUrl = baseUrl + "password/card_reset";
        policyUrl = baseUrl + "api_validation/appsUserPasswordPolicy?vg_code=VG001";
        recoverQuestionUrl = baseUrl + "login/recover_security_question";

        buttonStatePrefs = new PreferenceStore(this);
        // Starts idle ("1"); the loader thread switches it to "0" for as long as it is fetching.
        buttonStatePrefs.putString("buttonAction", "1");
        titleView = (TextView) findViewById(R.id.titleText);
        answerField = (EditText) findViewById(R.id.answerText);
        questionSpinner = (Spinner) findViewById(R.id.questionSpinner);
        sendQuestionLink = (TextView) findViewById(R.id.sendQuestionLink);
        TextView headerView = (TextView) findViewById(R.id.headerText);
        // Headers read "Registration By" or "Reset By", followed by Account or Card; only the
        // reset flow shows the send-question link.
        if (flowType.equals("register")) {
            headerView.setText("Registration By " + (registerWith.equals("account_number") ? "Account" : "Card"));
        } else {
            headerView.setText("Reset By " + (registerWith.equals("account_number") ? "Account" : "Card"));
            sendQuestionLink.setVisibility(View.VISIBLE);
        }
        questionSpinner.setVisibility(View.VISIBLE);
        answerField.setVisibility(View.VISIBLE);
        // The worker thread fills securityQuestions in the background while the rest of the views
        // are bound.
        new Thread(new SecurityQuestionLoader()).start();
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position maps directly into securityQuestions, which holds the same list the
                // adapter was built from.
                securityQuestion = (String) securityQuestions.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        sendQuestionLink.setOnClickListener((v) -> onSendQuestionClick(v));

        accountLayout = (LinearLayout) findViewById(R.id.accountLayout);
        expiryInputLayout = (TextInputLayout) findViewById(R.id.expiryInputLayout);
        // Card views are shown here in every mode; updateFieldVisibility then hides them again for
        // account registration.
        expiryInputLayout.setVisibility(View.VISIBLE);
        cardDetailsLayout = (LinearLayout) findViewById(R.id.cardDetailsLayout);
        cardDetailsLayout.setVisibility(View.VISIBLE);
        mobileField = (EditText) findViewById(R.id.mobileNumber);
        emailField = (EditText) findViewById(R.id.emailAddress);
        accountField = (EditText) findViewById(R.id.accountNumber);
        cardField = (EditText) findViewById(R.id.cardNumber);
        cardField.setVisibility(View.VISIBLE);
        expiryField = (EditText) findViewById(R.id.expiryDate);
        expiryField.addTextChangedListener(expiryWatcher);
        expiryField.setVisibility(View.VISIBLE);
        if (registerWith.equals("account_number")) {
            // 15 characters fits four digits, the inserted dash and ten more, the length
            // validateInputs expects; in card mode the field is hidden anyway.
            accountField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
            accountField.addTextChangedListener(accountWatcher);
        } else {
            accountField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        }
        expiryField.setOnClickListener((v) -> onExpiryClick(v));
        setupToggles();
        updateFieldVisibility();
        initGCode();

    }


    /**
     * Keeps a dash at index 4 of the account number; each setText call re-enters this watcher, and
     * the contains("-") checks stop the dash being added twice.
     */
    private TextWatcher accountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String value = accountField.getText().toString();
            // Typing the fourth digit of "1234" gives start 3, so the dash is added to make
            // "1234-"; deleting the dash back to "1234" gives start 4, so it is not put back.
            if (value.length() == 4 && start != 4) {
                if (!value.contains("-")) {
                    value = value + "-";
                    accountField.setText(value);
                    accountField.setSelection(accountField.getText().length());
                }
            }
            // Covers five characters with no dash, as after a paste: "12345" becomes "1234-5".
            if (value.length() == 5) {
                if (!value.contains("-")) {
                    char lastChar = value.charAt(4);
                    value = value.substring(0, 4) + "-" + lastChar;
                    accountField.setText(value);
                    accountField.setSelection(accountField.getText().length());
                }
            }
            // Fifteen characters without a dash at index 4 can only be saved by the paste fix in
            // afterTextChanged, so this warns at once.
            if (value.length() == 15 && value.charAt(4) != '-'){
                Toast.makeText(RegisterActivity.this, "Enter valid account number", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A pasted 14-character number with no dash gets one after index 4, making the 15
            // characters the account filter allows.
            if (s.toString().length() == 14 && !s.toString().contains("-")) {
                String value = s.toString();
                value = value.substring(0, 4) + "-" + value.substring(4);
                accountField.setText(value);
                accountField.setSelection(accountField.getText().length());
            }
        }
    };


    /**
     * Shapes manual input as MM-YY: after two typed digits it appends the dash, and for three
     * characters without one it moves the third after a new dash.
     */
    private TextWatcher expiryWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int beforeCount, int count) {
            String expValue = expiryField.getText().toString();
            // beforeCount of 0 means characters were added, so deleting back to two characters
            // does not re-add the dash.
            if (expValue.length() == 2 && beforeCount == 0) {
                if (Integer.parseInt(expValue) >= 1 && Integer.parseInt(expValue) <= 12) {
                    expValue = expValue + "-";
                    expiryField.setText(expValue);
                    expiryField.setSelection(expiryField.getText().length());

                } else {
                    expValue = expValue + "-";
                    expiryField.setText(expValue);
                    expiryField.setSelection(expiryField.getText().length());
                    // setText above re-entered this watcher, which reached setError(null); setting
                    // the error after it keeps "13-" marked as invalid.
                    expiryField.setError("Enter a valid date: MM-YY");
                    return;
                }
            } else if (expValue.length() == 3) {
                if (!expValue.contains("-")) {
                    // "082" becomes "08-2".
                    expValue = expValue.substring(0, 2) + "-" + expValue.substring(2);
                    expiryField.setText(expValue);
                    expiryField.setSelection(expiryField.getText().length());
                }
            }
            // Any other edit clears an earlier month error.
            expiryField.setError(null);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Expects a "validation" array whose entries each hold a "securityQuestion" array of strings.
     * It appends to securityQuestions without clearing it, and an entry missing that key makes
     * optJSONArray return null, so the loop throws and the loader reports a general Exception.
     */
    private void handleResponse(String result) throws JSONException {
        JSONObject jsonObj = new JSONObject(result);
        JSONArray validations = jsonObj.getJSONArray("validation");

        for (int i=0; i<validations.length(); i++){
            JSONArray securityQuestion = validations.getJSONObject(i).optJSONArray("securityQuestion");
            for (int j=0; j<securityQuestion.length(); j++){
                // Keeps only the text before the first carriage return of each question.
                String[] question = securityQuestion.getString(j).split("\r");
                securityQuestions.add(question[0]);
            }
        }
    }

    /**
     * Acts only on this request code with RESULT_OK and only in the reset flow; the three extras
     * become the fields requestRecoveryOtp sends.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RECOVER_QUESTION_REQUEST && resultCode == RESULT_OK) {

            if (!flowType.equals("register")) {
                recoveryMobile = data.getStringExtra("mobileNumber");
                accountNumber = data.getStringExtra("accNo");
                recoveryChannel = data.getStringExtra("recoveryChannel");
                requestRecoveryOtp();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which binds every view with findViewById.
        setContentView(R.layout.activity_register);
        noInternetSheet = new ReceiptFragment();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        apiService = RetrofitProvider.getRetrofit(this).create(ApiService.class);
        SecurityInitializer.initialize(this);

        initViews();
        setupSubmit();

        ImageView exit = this.findViewById(R.id.backArrow);
        exit.setOnClickListener((v) -> onExitClick(v));

    }

    /**
     * Account mode shows only the account layout; card mode hides the account layout and leaves
     * the card views that initViews made visible.
     */
    public void updateFieldVisibility() {
        if (registerWith.equals("account_number")) {
            accountLayout.setVisibility(View.VISIBLE);
            expiryInputLayout.setVisibility(View.GONE);
            cardDetailsLayout.setVisibility(View.GONE);
        } else {
            accountLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Parses the decrypted reply: on success it keeps the request id, read from "raId" when
     * registering and "otpId" when resetting, and otherwise keeps "msg" for the alert. Any missing
     * key or bad JSON ends in the system-error alert.
     */
    void handleRegisterResponse(String result) {
        try {
            
            JSONObject jsonObj = new JSONObject(result);
            isSuccess = jsonObj.getBoolean("success");
            if(isSuccess){
                if(flowType.equals("register")){
                    requestId = jsonObj.getString("raId");
                }else{
                    requestId = jsonObj.getString("otpId");
                }
                // A reply with success true but no "otp" key throws here and is reported as a
                // system error.
                otp = jsonObj.getString("otp");
            }else{
                message = jsonObj.getString("msg");
            }
            errorStatus = "";
        } catch (Exception ex) {
            errorStatus = "Exception";
        }

        if (errorStatus.equals("Exception")) {
            dialogHelper.showAlert(RegisterActivity.this, getString(R.string.AppName) ,getString(R.string.system_error), false);
        } else {
            // The same request id is passed under both "raId" and "otp_id", together with the
            // flow, mode and OTP channel.
            if(isSuccess){
                Intent intent = new Intent(getApplicationContext(), RegisterOTPActivity.class);
                intent.putExtra("registerOrForgot", flowType);
                intent.putExtra("registerWith", registerWith);
                intent.putExtra("raId", requestId);
                intent.putExtra("otpChannel", otpChannel);
                // Card mode forwards the YY-MM expiry and the card number; account mode forwards
                // the account number.
                intent.putExtra("otp_id", requestId);
                intent.putExtra("fromSignUp", true);

                //card details for card registration, account number otherwise
                if(!registerWith.equals("account_number")) {
                    intent.putExtra("expiry", expiryDate);
                    intent.putExtra("cardNumber", cardField.getText().toString());
                }else{
                    intent.putExtra("accNumber", accountField.getText().toString());
                }
                startActivity(intent);
            }else{
                dialogHelper.showAlert(RegisterActivity.this, getString(R.string.AppName),message, false);
            }
        }
    }

    /**
     * Reads a "recover_security_question" array, and when it holds several entries the last one's
     * success and msg win. It resets the loading state for every outcome, since requestRecoveryOtp
     * leaves that to it on the successful-reply path.
     */
    void handleRecoverResponse(String result) {
        try {
            
            JSONObject json = new JSONObject(result);
            JSONArray data = json.getJSONArray("recover_security_question");
            for (int i = 0; i < data.length(); i++) {
                JSONObject dataObj = data.getJSONObject(i);
                // getString turns a JSON boolean into "true" or "false", which is why the check
                // below compares strings.
                successFlag = dataObj.getString("success");
                message = dataObj.getString("msg");
            }
            errorStatus = "";
        } catch (JSONException e) {
            errorStatus = "Exception";
        } catch (Exception ex) {
            errorStatus = "Exception";
        }
        progressBar.setVisibility(View.INVISIBLE);
        buttonStatePrefs.putString("buttonAction", "1");
        loadingView.setVisibility(View.GONE);
        if (errorStatus.equals("Exception")) {
            dialogHelper.showAlert(RegisterActivity.this, getString(R.string.AppName),getString(R.string.system_error), false);
        } else {
            if(successFlag.equals("true")) {
                dialogHelper.showAlert(RegisterActivity.this, getString(R.string.success),message, true);
            }else {
                dialogHelper.showAlert(RegisterActivity.this, "System Error",message, false);
            }
        }
    }

}
