/*
 * Collects a six-digit OTP and either hands it back to the calling screen or sends it, encrypted,
 * to a registration or password-reset endpoint picked from the intent extras. onCreate sets up the
 * views through initViews and starts a three-minute countdown that controls when a resend is
 * allowed. It also builds the Retrofit ApiService that verifyOtp and verifyCardPin use. A submit
 * runs verifyOtp and then handleRegisterResponse, which opens RegisterConfirmationActivity for
 * account numbers; for cards it goes on to verifyCardPin and handleResetResponse. The
 * "buttonAction" preference is "0" while a request is running and "1" otherwise, and back
 * navigation only finishes when it is "1" or the network is down, while isActive (set in onResume,
 * cleared in onPause) keeps several alerts from showing when the screen is not in front.
 */
package com.zenneto.tbl.banking.register;

import model.KeyValuePair;

import app.config.AppConfig;

import app.config.ReceiptFragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import data.DeviceCodeProvider;

import storage.PreferenceStore;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.zenneto.tbl.R;
import com.zenneto.tbl.Network.ApiService;
import com.zenneto.tbl.Network.GeneralResponseBody;

import crypto.CryptoHelper;

import push.TokenStore;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.EncryptedRequestTask;
import app.auth.HttpClient;
import app.auth.OtpRequest;
import app.auth.RetrofitProvider;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterOTPActivity extends AppCompatActivity {
    ApiService apiService;
    private ProgressBar progressBar;
    HttpClient otpSession;
    ConnectionHelper connectivityHelper;
    ReceiptFragment bottomSheet;
    CardView card;
    String gCode;
    CryptoHelper cryptoHelper;
    DeviceCodeProvider deviceCodeProvider;
    String registerWith;
    String registerOrForgot;
    String accountNumber;
    String cardNumber;
    String referenceNumber;
    String expiry;
    String registrationId;
    String registerOtpUrl;
    String verifyPhoneUrl;
    String accountResetUrl;
    String cardResetUrl;
    String gcmRegId;
    /**
     * Starts empty, so the confirmation intent carries "" when the response had no account block
     * to read it from.
     */
    String eblSkyId = "";
    String skyId;
    String status;
    String errorMessage;
    String encryptedResponse;
    String requestUrl;
    Boolean success;
    Boolean fromSignUp;
    EditText otpInput;
    Button submitButton;
    /**
     * True between onResume and onPause; network callbacks check it before showing dialogs.
     */
    boolean isActive = true;
    TelephonyManager telephonyManager;
    ImageView loadingIcon;

    private TextView resendView;
    InputMethodManager inputMethodManager;
    private String textExtra;
    private AppDataCache session;
    /**
     * False while the countdown runs; the resend link only acts once this turns true in onFinish.
     */
    boolean otpExpired = false;
    private String otpChannel = "";
    private String otpId = "";
    TextView titleView, timerView;
    PreferenceStore prefs;
    String otpType = "";
    String resendUrl;
    private Handler handler = new Handler();
    DialogHelper alertHelper = new DialogHelper();
    /**
     * When true the screen only returns the typed OTP to its caller, and initViews skips creating
     * cryptoHelper, the endpoint URLs and the flow extras, so verifyOtp and verifyCardPin must not
     * run in this mode.
     */
    boolean extraIntent;

    /**
     * Returns true only when Play Services report SUCCESS; otherwise it shows the resolution
     * dialog (request code 9000) if the error is user-resolvable, or finishes the activity if not,
     * and returns false in both cases so the caller can show its toast.
     */
    private boolean checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode))
                GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode,
                        9000).show();
            else {
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Picks the endpoint and id key from registerWith and registerOrForgot: account plus
     * "register" uses registerOtpUrl with raId, account plus any other value uses accountResetUrl
     * with otpId, card plus "register" uses verifyPhoneUrl with raId, and card plus reset uses
     * cardResetUrl with both otpId and raId set to registrationId. The shared fields are then
     * appended and the list is encrypted with a fresh IV.
     */
    void verifyOtp() {
        // Marks a request as in flight so back navigation is refused until one of the callbacks
        // below sets it back to "1".
        prefs.putString("buttonAction", "0");
        try {
            List<NameValuePair> parameters = new ArrayList<>(20);
            if (registerWith.equals("account_number")) {
                if (registerOrForgot.equals("register")) {
                    requestUrl = registerOtpUrl;
                    parameters.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
                    parameters.add(new BasicNameValuePair("raId", registrationId));
                } else {
                    requestUrl = accountResetUrl;
                    parameters.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
                    parameters.add(new BasicNameValuePair("otpId", registrationId));

                }

            } else {
                // Only the card paths send reference_number; the account paths never read it.
                parameters.add(new BasicNameValuePair("reference_number", referenceNumber));
                if (registerOrForgot.equals("register")) {
                    requestUrl = verifyPhoneUrl;
                    parameters.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
                    parameters.add(new BasicNameValuePair("raId", registrationId));
                } else {
                    requestUrl = cardResetUrl;
                    parameters.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
                    parameters.add(new BasicNameValuePair("otpId", registrationId));
                    parameters.add(new BasicNameValuePair("raId", registrationId));

                }


            }
            // The push token is read at send time, so the latest stored token goes with the
            // request.
            gcmRegId = TokenStore.loadToken(this);
            parameters.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
            parameters.add(new BasicNameValuePair("otp", otpInput.getText().toString()));
            parameters.add(new BasicNameValuePair("otp_channel", otpChannel));
            parameters.add(new BasicNameValuePair("g_code", gCode));
            parameters.add(new BasicNameValuePair("os_code", "01"));
            parameters.add(new BasicNameValuePair("gcm_regid", gcmRegId));
            parameters.add(new BasicNameValuePair("identifier", prefs.getString("identifier")));
            // The IV sent with the body is read just after generateIv and before encryptParams,
            // the same order verifyCardPin uses; the server needs it to decrypt.
            IvParameterSpec iv = cryptoHelper.generateIv();
            String generatedIv = cryptoHelper.getEncodedIv();
            String encryptedRequest = cryptoHelper.encryptParams(parameters, AppConfig.apiKey, iv);
            // enqueue runs the call off the main thread, and Retrofit on Android delivers the
            // callbacks back on the main thread, so they may touch views directly.
            Call<GeneralResponseBody> otpCall = apiService.getOuterData(requestUrl, encryptedRequest, generatedIv);
            otpCall.enqueue(new Callback<GeneralResponseBody>() {
                @Override
                public void onFailure(Call<GeneralResponseBody> call, Throwable t) {
                    t.getMessage();
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingIcon.setVisibility(View.GONE);
                    prefs.putString("buttonAction", "1");
                    if (isActive) {
                        alertHelper.showAlert(RegisterOTPActivity.this, getString(R.string.error_network_title), getString(R.string.error_network_details), false);
                    }
                }

                @Override
                public void onResponse(Call<GeneralResponseBody> call, Response<GeneralResponseBody> response) {
                    // Only the progress bar is hidden here; loadingIcon stays visible until
                    // handleRegisterResponse hides it at its end.
                    if (response.isSuccessful()) {
                        progressBar.setVisibility(View.INVISIBLE);
                        prefs.putString("buttonAction", "1");
                        encryptedResponse = response.body().getResponse();
                        String iv = response.body().getIv();
                        try {
                            // The response carries its own IV, which is decoded and used with the
                            // same apiKey to decrypt the payload before it is handed to
                            // handleRegisterResponse.
                            IvParameterSpec ivSpec = cryptoHelper.ivFromString(iv);
                            String registerResult = cryptoHelper.decrypt(encryptedResponse, AppConfig.apiKey, ivSpec);
                            handleRegisterResponse(registerResult);
                        } catch (Exception e) {
                            e.toString();
                            if (isActive) {
                                alertHelper.showAlert(RegisterOTPActivity.this, getString(R.string.error_network_title), getString(R.string.error_network_details), false);
                            }
                        }

                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        loadingIcon.setVisibility(View.GONE);
                        prefs.putString("buttonAction", "1");
                        if (isActive) {
                            alertHelper.showAlert(RegisterOTPActivity.this, getString(R.string.error_network_title), getString(R.string.error_network_details), false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step of the card flow, run after a successful OTP check: "register" posts to
     * registration/verify_card_pin with raId, any other value posts to
     * password/card_reset_pin_check with otpId, and the decrypted reply goes to
     * handleResetResponse. Unlike verifyOtp, its alerts are not gated by isActive.
     */
    void verifyCardPin() {
        progressBar.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);
        prefs.putString("buttonAction", "0");
        List<NameValuePair> parameters = new ArrayList<>(20);
        if (registerOrForgot.equals("register")) {
            requestUrl = AppConfig.baseUrl + "registration/verify_card_pin";
            parameters.add(new BasicNameValuePair("raId", registrationId));
        } else {
            requestUrl = AppConfig.baseUrl + "password/card_reset_pin_check";
            parameters.add(new BasicNameValuePair("otpId", registrationId));
        }

        parameters.add(new BasicNameValuePair("pin", "1234"));
        parameters.add(new BasicNameValuePair("card_number", cardNumber));
        // The card number goes out under two keys, card_number and card_number_text, with the same
        // value.
        parameters.add(new BasicNameValuePair("card_number_text", cardNumber));
        parameters.add(new BasicNameValuePair("expiry", expiry));
        parameters.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
        parameters.add(new BasicNameValuePair("otp_channel", otpChannel));
        // registration_option passes registerWith through unchanged, e.g. the same string that
        // chose the card branch in verifyOtp.
        parameters.add(new BasicNameValuePair("registration_option", registerWith));
        String pushToken = TokenStore.loadToken(this);
        parameters.add(new BasicNameValuePair("gcm_regid", pushToken));
        parameters.add(new BasicNameValuePair("g_code", gCode));
        parameters.add(new BasicNameValuePair("os_code", "01"));
        parameters.add(new BasicNameValuePair("identifier", prefs.getString("identifier")));
        try {
            IvParameterSpec ivSpec = cryptoHelper.generateIv();
            String encodedIv = cryptoHelper.getEncodedIv();
            String encryptedRequestBody = cryptoHelper.encryptParams(parameters, AppConfig.apiKey, ivSpec);
            Call<GeneralResponseBody> otpCall = apiService.getOuterData(requestUrl, encryptedRequestBody, encodedIv);
            otpCall.enqueue(new Callback<GeneralResponseBody>() {

                @Override
                public void onFailure(Call<GeneralResponseBody> call, Throwable t) {
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingIcon.setVisibility(View.GONE);
                    prefs.putString("buttonAction", "1");
                    alertHelper.showAlert(RegisterOTPActivity.this, getString(R.string.error_network_title), getString(R.string.error_network_details), false);
                }

                @Override
                public void onResponse(Call<GeneralResponseBody> call, Response<GeneralResponseBody> response) {
                    // Here both indicators and buttonAction are reset before the status check, so
                    // every reply, good or bad, re-enables back navigation.
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingIcon.setVisibility(View.GONE);
                    prefs.putString("buttonAction", "1");
                    if (response.isSuccessful()) {
                        encryptedResponse = response.body().getResponse();
                        String responseIv = response.body().getIv();
                        try {
                            IvParameterSpec iv = cryptoHelper.ivFromString(responseIv);
                            String decryptedReset = cryptoHelper.decrypt(encryptedResponse, AppConfig.apiKey, iv);
                            handleResetResponse(decryptedReset);
                        } catch (Exception e) {
                            e.toString();
                            e.printStackTrace();
                        }
                    } else {
                        alertHelper.showAlert(RegisterOTPActivity.this, getString(R.string.error_network_title), getString(R.string.error_network_details), false);

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The checks run in a fixed order: hide the keyboard, show the no-internet sheet if offline,
     * then in extra_intent mode return the OTP, otherwise check Play Services, then the length,
     * then send.
     */
    public void setupButtonListener() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(otpInput.getWindowToken(), 0);
                if (!connectivityHelper.isNetworkAvailable()) {
                    bottomSheet.show(getSupportFragmentManager(), "internet_bottom");
                } else {
                    if (extraIntent) {
                        // The check counts characters only, so "12345" gets the toast while any
                        // six characters pass; the layout's input type decides whether they are
                        // digits.
                        if (otpInput.getText().toString().length() == 6) {
                            Intent returnIntent = new Intent();
                            returnIntent.putExtra("otpResult", otpInput.getText().toString());
                            // The caller receives the code under "otpResult" with RESULT_OK; no
                            // server call is made in this mode.
                            setResult(RESULT_OK, returnIntent);
                            finish();
                        } else {
                            Toast.makeText(RegisterOTPActivity.this, "Please Input 6 digit OTP", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if (connectivityHelper.isNetworkAvailable()) {

                            if (!checkPlayServices()) {
                                Toast.makeText(getApplicationContext(), "No valid Google Play Services APK found.", Toast.LENGTH_LONG).show();
                            } else if (otpInput.getText().toString().length() == 6) {
                                // verifyOtp does not show the indicators itself, so they are
                                // turned on here before it is called.
                                showLoading();
                                verifyOtp();
                            } else {
                                Toast.makeText(RegisterOTPActivity.this, "Please Input 6 digit OTP", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving is allowed when no request is pending ("1") or when the device is offline, since
        // no reply would arrive then.
        if (prefs.getString("buttonAction").equals("1") || !connectivityHelper.isNetworkAvailable()) {
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run before setupButtonListener and startCountdown, because both use views
        // and fields that it finds and sets.
        setContentView(R.layout.activity_register_o_t_p);
        card = (CardView) findViewById(R.id.register_send);
        connectivityHelper = new ConnectionHelper(this);
        bottomSheet = new ReceiptFragment();
        loadingIcon = findViewById(R.id.loadingIcon2);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        initViews();
        setupButtonListener();
        startCountdown();
        resendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend is only allowed after the 180-second countdown has ended;
                // startCountdown clears otpExpired again, so the link stays locked for another
                // full period.
                if (otpExpired) {
                    if (connectivityHelper.isNetworkAvailable()) {

                        startCountdown();
                        resendOtp();
                    } else {
                        bottomSheet.show(getSupportFragmentManager(), "internet_bottom");
                    }
                } else {
                    alertHelper.showAlert(RegisterOTPActivity.this, "Attention", "Please wait until the OTP has been expired.", false);
                }
            }
        });
        // apiService is only needed once the submit button is clicked, which cannot happen before
        // onCreate returns.
        apiService = RetrofitProvider.getRetrofit(RegisterOTPActivity.this).create(ApiService.class);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // The session timer is reset only while the shared cache holds account entries;
        // onUserInteraction applies the same rule on every touch.
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            alertHelper.resetSessionTimer(getApplicationContext());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!AppDataCache.getInstance().getAccountEntries().isEmpty()) {
            alertHelper.resetSessionTimer(getApplicationContext());
        }
    }

    public void fetchGCode() {
        gCode = deviceCodeProvider.getDeviceCode();
    }

    /**
     * Reads the intent extras and binds the views; buttonAction starts at "1" so back works before
     * any request is made.
     */
    public void initViews() {
        session = AppDataCache.getInstance();
        prefs = new PreferenceStore(this);
        prefs.putString("buttonAction", "1");
        extraIntent = getIntent().getBooleanExtra("extra_intent", false);
        otpChannel = getIntent().getStringExtra("channel");
        fromSignUp = getIntent().getBooleanExtra("fromSignUp", false);
        otpId = getIntent().getStringExtra("otp_id");
        otpInput = (EditText) findViewById(R.id.pin_otp);
        submitButton = (Button) findViewById(R.id.regiter_otp_submit_btn);
        resendView = (TextView) findViewById(R.id.tv_resendotp);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ImageView back = (ImageView) findViewById(R.id.back);
        titleView = (TextView) findViewById(R.id.tv_otp);
        timerView = (TextView) findViewById(R.id.tvTimer);
        // An optional "text" extra replaces the heading; the reset case below can overwrite it
        // again.
        if (getIntent().getStringExtra("text") != null) {
            textExtra = getIntent().getStringExtra("text");
            titleView.setText(textExtra);
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs.getString("buttonAction").equals("1") || !connectivityHelper.isNetworkAvailable()) {
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
                }
            }
        });
        deviceCodeProvider = new DeviceCodeProvider(this);
        if (!extraIntent) {
            cryptoHelper = new CryptoHelper();
            otpSession = new HttpClient();
            registerOtpUrl = AppConfig.baseUrl + "registration/otp_verification";
            verifyPhoneUrl = AppConfig.baseUrl + "registration/verify_phone_otp";
            accountResetUrl = AppConfig.baseUrl + "password/account_reset_confirm";
            cardResetUrl = AppConfig.baseUrl + "password/card_reset_otp_verify";
            registerWith = getIntent().getExtras().getString("registerWith");
            registerOrForgot = getIntent().getExtras().getString("registerOrForgot");
            // Compares against the literal string "null": any other value except "register", e.g.
            // "forgot", counts as a reset and sets the reset heading.
            if (!registerOrForgot.equals("null") && !registerOrForgot.equals("register")) {
                textExtra = "OTP for Reset";
                titleView.setText("OTP for Reset");
            }
            // Account flows read only accNumber, and card flows read reference_number, expiry and
            // cardNumber, matching the fields verifyOtp and verifyCardPin send.
            if (registerWith.equals("account_number")) {
                accountNumber = getIntent().getExtras().getString("accNumber");

            } else {
                referenceNumber = getIntent().getExtras().getString("reference_number");
                expiry = getIntent().getExtras().getString("expiry");
                cardNumber = getIntent().getExtras().getString("cardNumber");

            }
            registrationId = getIntent().getExtras().getString("raId");
            // Overwrites the value read from the "channel" extra earlier, so in this mode
            // "otpChannel" decides what is sent as otp_channel.
            otpChannel = getIntent().getExtras().getString("otpChannel");
            telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE the method returns before fetchGCode, so gCode stays null
            // and is sent that way as g_code.
            if (ContextCompat.checkSelfPermission(RegisterOTPActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            } else {
                fetchGCode();
            }
        }
        session.getAccountEntries().isEmpty();
    }

    /**
     * Parses the decrypted JSON, using status as a marker: "" after a clean parse and "Exception"
     * after any JSON error. On success it opens the confirmation screen for account numbers or
     * chains to verifyCardPin for cards; otherwise it shows the server's msg.
     */
    void handleRegisterResponse(String result) {
        try {
            JSONObject response = new JSONObject(result);
            success = response.getBoolean("success");
            if (success) {
                // Only account-number registration replies are expected to carry an "account"
                // object; its skyId is saved under "sky_id" and eblSkyId is passed to the
                // confirmation screen.
                if (registerWith.equals("account_number") && registerOrForgot.equals("register")) {
                    JSONObject jsonObject = response.getJSONObject("account");
                    eblSkyId = jsonObject.getString("eblSkyId");
                    skyId = jsonObject.getString("skyId");
                    prefs.putString("sky_id", skyId);
                }
            } else {
                errorMessage = response.getString("msg");
            }

            status = "";

        } catch (Exception e) {
            // For example, a successful account registration reply without "account" makes
            // getJSONObject throw, so the generic alert is shown instead of moving on.
            status = "Exception";
        }
        // The marker is checked before success, because success may already be set to true when a
        // later key was the one missing.
        if (status.equals("Exception")) {
            if (isActive) {
                alertHelper.showAlert(RegisterOTPActivity.this, getString(R.string.error_network_title), getString(R.string.error_network_details), false);
            }
        } else if (success) {
            if (registerWith.equals("account_number")) {
                Intent confirmation = new Intent(getApplicationContext(), RegisterConfirmationActivity.class);
                confirmation.putExtra("esbId", eblSkyId);
                confirmation.putExtra("registerWith", registerWith);
                confirmation.putExtra("registerOrForgot", registerOrForgot);
                startActivity(confirmation);

            } else {
                // card registrations still need the card check after the OTP
                verifyCardPin();
            }

        } else {
            alertHelper.showAlert(RegisterOTPActivity.this, getString(R.string.error_network_title), errorMessage, false);
        }
        // Runs after every branch, including right after verifyCardPin has shown the icon for its
        // own request.
        loadingIcon.setVisibility(View.GONE);
    }

    /**
     * Handles the card PIN step's reply. In the "register" flow it reads the account object
     * whatever registerWith is, and any success opens RegisterConfirmationActivity; parse errors
     * and server errors show alerts without checking isActive.
     */
    void handleResetResponse(String result) {
        try {
            JSONObject response = new JSONObject(result);
            success = response.getBoolean("success");
            if (success) {
                if (registerOrForgot.equals("register")) {
                    JSONObject jsonObject = response.getJSONObject("account");
                    eblSkyId = jsonObject.getString("eblSkyId");
                    skyId = jsonObject.getString("skyId");
                    prefs.putString("sky_id", skyId);
                }
            } else {
                errorMessage = response.getString("msg");
            }

            status = "";

        } catch (Exception e) {
            status = "Exception";
        }
        // Same marker scheme as handleRegisterResponse: a missing key or malformed JSON falls into
        // the generic alert.
        if (status.equals("Exception")) {
            alertHelper.showAlert(RegisterOTPActivity.this, getString(R.string.error_network_title), getString(R.string.error_network_details), false);
        } else if (success) {
            Intent confirmation = new Intent(getApplicationContext(), RegisterConfirmationActivity.class);
            confirmation.putExtra("esbId", eblSkyId);
            confirmation.putExtra("registerWith", registerWith);
            confirmation.putExtra("registerOrForgot", registerOrForgot);
            startActivity(confirmation);
        } else {
            alertHelper.showAlert(RegisterOTPActivity.this, getString(R.string.error_network_title), errorMessage, false);
        }
    }

    /**
     * Sign-up flows post through OtpRequest with KeyValuePair fields, and other flows post through
     * EncryptedRequestTask to skyotp/resend_otp with otpType, the channel and otpId. A successful
     * resend only toggles the indicators, because getResponse is empty.
     */
    public void resendOtp() {
        if (fromSignUp) {
            ArrayList<KeyValuePair> parameters = new ArrayList<>(20);
            parameters.add(new KeyValuePair("otp_channel", otpChannel));
            // When registerOrForgot is the string "null" neither branch runs, so resendUrl keeps
            // whatever it held before and only otp_channel is sent.
            if (!registerOrForgot.equals("null") && !registerOrForgot.equals("register")) {
                resendUrl = AppConfig.baseUrl + "password/resend_otp";
                parameters.add(new KeyValuePair("otp_id", otpId));
            } else if (!registerOrForgot.equals("null") && registerOrForgot.equals("register")) {
                resendUrl = AppConfig.baseUrl + "password/resend_registration_otp";
                parameters.add(new KeyValuePair("ra_id", registrationId));
            }

            new OtpRequest(RegisterOTPActivity.this, resendUrl, parameters, new OtpRequest.ResponseCallback() {
                @Override
                public void getResponse(String result) {
                }

                @Override
                public void getErrorResponse(String result, String details) {
                    // Error text and details are joined into the dialog body under a fixed title,
                    // while the other branch puts the result into the title instead.
                    alertHelper.showAlert(RegisterOTPActivity.this, "Attention! ", result + " " + details, false);
                }

                @Override
                public void showProgressbar() {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void hideProgressbar() {
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingIcon.setVisibility(View.GONE);
                }

            }, false);
        } else {
            List<NameValuePair> parameters = new ArrayList<>(20);
            // otpType is never changed from its initial "", so this field is always sent empty.
            parameters.add(new BasicNameValuePair("otpType", otpType));
            parameters.add(new BasicNameValuePair("otp_channel", otpChannel));
            resendUrl = AppConfig.baseUrl + "skyotp/resend_otp";
            parameters.add(new BasicNameValuePair("otpId", otpId));
            new EncryptedRequestTask(RegisterOTPActivity.this, resendUrl, parameters, new EncryptedRequestTask.ResponseListener() {
                @Override
                public void getResponse(String result) {
                }

                @Override
                public void getErrorResponse(String result, String details) {
                    alertHelper.showAlert(RegisterOTPActivity.this, "Attention! " + result, details, false);

                }

                @Override
                public void showProgressbar() {
                    progressBar.setVisibility(View.VISIBLE);
                    loadingIcon.setVisibility(View.VISIBLE);
                }

                @Override
                public void hideProgressbar() {
                    progressBar.setVisibility(View.INVISIBLE);
                    loadingIcon.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Runs a 180000 ms timer with one-second ticks and shows the remaining whole seconds; integer
     * division truncates, so 59999 ms shows as 59. When it finishes it turns the label red and
     * sets otpExpired, which unlocks the resend link.
     */
    void startCountdown() {
        // Cleared first so a resend tapped during the new period is refused until this timer
        // finishes.
        otpExpired = false;
        timerView.setTextColor(getResources().getColor(R.color.green_color));
        new CountDownTimer(180000, 1000) {
            public void onTick(long millisUntilFinished) {
                timerView.setText(millisUntilFinished / 1000 + " seconds left to expire");
            }

            public void onFinish() {
                timerView.setText("Otp has been expired");
                timerView.setTextColor(getResources().getColor(R.color.red_code));
                otpExpired = true;
            }
        }.start();

    }
    /**
     * Shows both loading indicators; the network callbacks hide them again.
     */
    public void showLoading() {
        loadingIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }
}
