/*
 * Collects the one-time code that confirms adding a new device, sends it with ids taken from the
 * launching Intent to the server, and shows the outcome in a result fragment. onCreate wires the
 * views and listeners and starts a 180-second countdown, and the resend link only works once that
 * countdown has finished. Submit runs a connectivity check, then validateOtpInput, then verifyOtp,
 * which encrypts the parameters with a fresh IV, decrypts the reply and passes it to
 * handleVerifyResponse; that method calls showResultFragment, and showAddResult must run after it
 * because it uses the fragment it created. The "buttonAction" preference is "0" while a request is
 * in flight and "1" otherwise, and both back paths read it.
 */
package com.zenneto.tbl.banking;

import app.config.ReceiptFragment;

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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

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

import ui.PaymentResultFragment;

import push.TokenStore;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewDeviceOTPActivity extends AppCompatActivity {

    Button submitButton;
    EditText otpEditText;
    HttpClient dataHelper;

    String otpId, otpValue, gCode, eblSkyId;
    String verifyOtpUrl;
    String errorStatus;
    /**
     * Holds the last ISSUCCESS value; only "Y" counts as success, and it starts as "" so the
     * equals checks in showAddResult cannot hit a null.
     */
    String successFlag;
    String encryptedResponse;
    /**
     * Taken from the optional RESET key of a failed entry; it keeps its previous value (0 at
     * start) when the key is absent.
     */
    int resetFlag = 0;
    TextView titleView;
    RelativeLayout resultLayout;
    java.net.URL serverUrl = null;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    private ProgressBar progressBar;

    private Handler handler = new Handler();
    private ScrollView contentScroll;
    DialogHelper dialogHelper = new DialogHelper();
    int counter = 0;
    TextView timerView;
    TextView resendButton;
    String warning;
    String reason;
    /**
     * False while a countdown runs and true after onFinish; the resend click is refused while this
     * is false.
     */
    boolean otpExpired;
    ConnectionHelper connectivityChecker;
    CryptoHelper cryptoHelper;
    InputMethodManager inputMethodManager;
    /**
     * Cleared in onPause and set in onResume, so network callbacks that arrive while the screen is
     * in the background skip their alert dialogs.
     */
    boolean isActive = true;
    PreferenceStore preferenceStore;
    String resendOtpEndpoint;
    ApiService apiService;
    String resendOtpUrl;
    ReceiptFragment internetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so these flags have defined values before any listener or
        // callback can read them.
        successFlag = "";
        otpExpired = false;

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_new_device_otp);
        internetDialog = new ReceiptFragment();

        // initViews must run first because the submit listener, the timer and the resend listener
        // use the views it looks up.
        initViews();
        setupSubmitListener();

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        resendOtpUrl = AppConfig.baseUrl + "password/resend_otp";
        // The countdown starts at creation, so resend stays blocked for the first 180 seconds.
        startOtpTimer();

        resendButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A resend is only allowed after expiry, so the earlier CountDownTimer has already
                // finished and only one countdown is ever running. startOtpTimer sets otpExpired
                // back to false before the request is made.
                if (!otpExpired) {
                    dialogHelper.showAlert(NewDeviceOTPActivity.this, "Attention", "Please wait until the OTP has been expired.", false);
                } else {
                    startOtpTimer();
                    resendOtp();
                }
            }
        });

        // The service is created last; it is only used from click handlers, which cannot fire
        // before onCreate returns.
        apiService = RetrofitProvider.getRetrofit(NewDeviceOTPActivity.this).create(ApiService.class);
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

    }

    /**
     * Only the length is checked. For example, "12345" gets the field error and returns false,
     * while any text of 6 or more characters passes.
     */
    private Boolean validateOtpInput() {
        Boolean valid = true;

        if (otpEditText.getText().toString().length() < 6) {
            otpEditText.setError("Please enter your 6 digit OTP");
            valid = false;
        } else {
            otpEditText.setError(null);
        }

        return valid;
    }

    public void setupSubmitListener() {

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before a dialog or the progress bar appears.
                inputMethodManager.hideSoftInputFromWindow(otpEditText.getWindowToken(), 0);

                // When offline, the internet bottom sheet is shown and no request or validation
                // happens.
                if (!connectivityChecker.isNetworkAvailable()) {
                    internetDialog.show(getSupportFragmentManager(), "internet_bottom");
                } else {

                    if (!validateOtpInput()) {
                        return;
                    }

                    verifyOtp();
                }
            }
        });
    }

    public void openHomeActivity() {
        Intent reg = new Intent(this, EBLSKYActivity.class);
        startActivity(reg);
    }

    public void initViews() {

        preferenceStore = new PreferenceStore(this);
        // "1" marks the screen as idle, so the exit confirmation is available before any request
        // has been sent.
        preferenceStore.putString("buttonAction", "1");

        connectivityChecker = new ConnectionHelper(this);
        cryptoHelper = new CryptoHelper();
        dataHelper = new HttpClient();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // getStringExtra returns null for a missing key; these values are sent in the requests as
        // they are.
        otpId = getIntent().getStringExtra("otpId");
        otpValue = getIntent().getStringExtra("otpValue");
        gCode = getIntent().getStringExtra("gCode");
        eblSkyId = getIntent().getStringExtra("ebl_sky_id");

        verifyOtpUrl = AppConfig.baseUrl + "login/verify_device_activation_otp";
        resendOtpEndpoint = AppConfig.baseUrl + "password/resend_otp";

        contentScroll = (ScrollView) findViewById(R.id.contentscroll);
        titleView = (TextView) findViewById(R.id.top_title);
        resultLayout = (RelativeLayout) findViewById(R.id.result_layout);
        resendButton = (TextView) findViewById(R.id.resend_otp);
        timerView = (TextView) findViewById(R.id.timer);

        titleView.setText("Otp for New Device Add");
        ImageView backButton = (ImageView) findViewById(R.id.top_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While a request is in flight ("0") and the network is up, the user gets a toast
                // and stays on the screen. When offline, or when idle, a confirm dialog with
                // EBLSKYActivity as its target is shown instead.
                if (!preferenceStore.getString("buttonAction").equals("1")) {
                    if (connectivityChecker.isNetworkAvailable()) {
                        Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
                    } else {

                        dialogHelper.showConfirm(NewDeviceOTPActivity.this, getString(R.string.warning_title), "Do you really want to exit from add device process?", "Yes", "No", false, EBLSKYActivity.class);
                    }
                } else {
                    dialogHelper.showConfirm(NewDeviceOTPActivity.this, getString(R.string.warning_title), "Do you really want to exit from add device process?", "Yes", "No", false, EBLSKYActivity.class);
                }

            }
        });

        otpEditText = (EditText) findViewById(R.id.input_otp);
        submitButton = (Button) findViewById(R.id.submitButton);
    }

    @Override
    public void onBackPressed() {

        // Mirrors the toolbar back button, so the system back key and the back arrow behave alike.
        if (!preferenceStore.getString("buttonAction").equals("1")) {
            if (connectivityChecker.isNetworkAvailable()) {
                Toast.makeText(getApplicationContext(), "Please wait while content is loading", Toast.LENGTH_LONG).show();
            } else {

                dialogHelper.showConfirm(NewDeviceOTPActivity.this, getString(R.string.warning_title), "Do you really want to exit from add device process?", "Yes", "No", false, EBLSKYActivity.class);
            }
        } else {
            dialogHelper.showConfirm(NewDeviceOTPActivity.this, getString(R.string.warning_title), "Do you really want to exit from add device process?", "Yes", "No", false, EBLSKYActivity.class);
        }
    }

    void resendOtp() {

        try {
            progressBar.setVisibility(View.VISIBLE);
            // Marks a request as in flight for the back handlers; both callbacks set it back to
            // "1".
            preferenceStore.putString("buttonAction", "0");

            String gcmRegId = TokenStore.loadToken(NewDeviceOTPActivity.this);

            // The resend endpoint gets the device identifier under "identifier" and the OTP id
            // under "otp_id", while verifyOtp sends the same values as "imei_no_out" and "otpId".
            List<NameValuePair> data = new ArrayList<NameValuePair>(20);
            data.add(new BasicNameValuePair("ebl_sky_id_out", eblSkyId));
            data.add(new BasicNameValuePair("identifier", preferenceStore.getString("identifier")));
            data.add(new BasicNameValuePair("g_code", gCode));
            data.add(new BasicNameValuePair("otp_id", otpId));
            data.add(new BasicNameValuePair("gcm_regid", gcmRegId));
            data.add(new BasicNameValuePair("os_code", "01"));
            List<NameValuePair> responseData = new ArrayList<>(20);

            // A new IV is generated for each request and sent in encoded form next to the
            // ciphertext, both encrypted with AppConfig.apiKey.
            IvParameterSpec iv = cryptoHelper.generateIv();
            String encodedIv = cryptoHelper.getEncodedIv();
            String encryptedData = cryptoHelper.encryptParams(data, AppConfig.apiKey, iv);
            apiService.getOuterData(resendOtpUrl, encryptedData, encodedIv).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    progressBar.setVisibility(View.INVISIBLE);
                    preferenceStore.putString("buttonAction", "1");

                    dialogHelper.showAlert(NewDeviceOTPActivity.this, "Failed", "Please Try Again Later", false);
                }

                @Override
                public void onResponse(Call gsonResponseCall, Response response) {

                    progressBar.setVisibility(View.INVISIBLE);
                    preferenceStore.putString("buttonAction", "1");

                    if (response.isSuccessful()) {
                        // The reply carries its own IV, which is used with the same key to decrypt
                        // the response field.
                        encryptedResponse = ((GeneralResponseBody) response.body()).getResponse();
                        String ivString = ((GeneralResponseBody) response.body()).getIv();

                        try {
                            IvParameterSpec iv = cryptoHelper.ivFromString(ivString);
                            String decryptedResponse = cryptoHelper.decrypt(encryptedResponse, AppConfig.apiKey, iv);

                            handleResendResponse(decryptedResponse);

                        } catch (Exception e) {
                            e.printStackTrace();

                        }
                    } else {

                        // Non-2xx HTTP replies show the generic failure alert.
                        dialogHelper.showAlert(NewDeviceOTPActivity.this, "Failed", "Please Try Again Later", false);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void verifyOtp() {
        try {
            // The form is hidden while verifying; each callback makes it visible again.
            contentScroll.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            preferenceStore.putString("buttonAction", "0");

            String gcmRegId = TokenStore.loadToken(NewDeviceOTPActivity.this);

            List<NameValuePair> data = new ArrayList<NameValuePair>(20);
            data.add(new BasicNameValuePair("ebl_sky_id_out", eblSkyId));
            data.add(new BasicNameValuePair("imei_no_out", preferenceStore.getString("identifier")));
            data.add(new BasicNameValuePair("g_code", gCode));
            data.add(new BasicNameValuePair("otpId", otpId));
            data.add(new BasicNameValuePair("otp", otpEditText.getText().toString()));
            data.add(new BasicNameValuePair("gcm_regid", gcmRegId));
            data.add(new BasicNameValuePair("os_code", "01"));

            IvParameterSpec iv = cryptoHelper.generateIv();
            String encodedIv = cryptoHelper.getEncodedIv();
            String encryptedData = cryptoHelper.encryptParams(data, AppConfig.apiKey, iv);
            apiService.getOuterData(verifyOtpUrl, encryptedData, encodedIv).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    contentScroll.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    preferenceStore.putString("buttonAction", "1");
                    // The alert is skipped while paused, so the user gets no dialog for a failure
                    // that happened in the background.
                    if (isActive) {
                        dialogHelper.showAlert(NewDeviceOTPActivity.this, "Failed", "Please Try Again Later", false);
                    }
                }

                @Override
                public void onResponse(Call gsonResponseCall, Response response) {
                    progressBar.setVisibility(View.INVISIBLE);
                    preferenceStore.putString("buttonAction", "1");
                    contentScroll.setVisibility(View.VISIBLE);

                    if (response.isSuccessful()) {
                        encryptedResponse = ((GeneralResponseBody) response.body()).getResponse();
                        String ivString = ((GeneralResponseBody) response.body()).getIv();

                        try {
                            IvParameterSpec iv = cryptoHelper.ivFromString(ivString);
                            String decryptedResponse = cryptoHelper.decrypt(encryptedResponse, AppConfig.apiKey, iv);
                            handleVerifyResponse(decryptedResponse);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // For a non-2xx reply, an alert appears only if the code has already
                        // expired; otherwise nothing is shown.
                        if (otpExpired) {
                            dialogHelper.showAlert(NewDeviceOTPActivity.this, "Failed", "Please Try Again Later", false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a PaymentResultFragment only when the container is empty, so repeated calls reuse the
     * first one. commitAllowingStateLoss lets the commit go through even if the callback arrives
     * after the activity state has been saved.
     */
    void showResultFragment() {
        fragmentManager = getSupportFragmentManager();
        currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);

        if (currentFragment == null) {
            currentFragment = new PaymentResultFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.fragment_container, currentFragment);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Only checks that the decrypted text parses as a JSON object; a parse failure gives the
     * server-error alert and a success shows nothing.
     */
    void handleResendResponse(String decryptedResponse) {

        try {
            new JSONObject(decryptedResponse);

            errorStatus = "";
        } catch (Exception e) {
            errorStatus = "Exception";
        }

        if (errorStatus.equals("Exception")) {
            dialogHelper.showAlert(NewDeviceOTPActivity.this, getString(R.string.warning_title), getString(R.string.server_error), false);
        }
    }

    /**
     * Expects an object whose "verify_device_activation_otp" array has entries with ISSUCCESS, and
     * the last entry's value wins. For example, [{"ISSUCCESS":"N","REASON":"r","WARNING":"Wrong
     * OTP"}] sets successFlag "N" and warning "Wrong OTP". A missing REASON or WARNING on a failed
     * entry throws and is treated as a server error.
     */
    void handleVerifyResponse(String decryptedResponse) {
        try {
            JSONObject jsonObject = new JSONObject(decryptedResponse);
            JSONArray jsonArray = jsonObject.getJSONArray("verify_device_activation_otp");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobject = jsonArray.getJSONObject(i);
                successFlag = jobject.getString("ISSUCCESS");

                if (!successFlag.equals("Y")) {

                    if (jobject.has("RESET")) {
                        resetFlag = jobject.getInt("RESET");
                    }
                    reason = jobject.getString("REASON");
                    warning = jobject.getString("WARNING");
                }
            }
            errorStatus = "";
        } catch (Exception e) {
            errorStatus = "Exception";
        }
        // A parse failure shows the server-error alert (only while active). Every parsed outcome,
        // success or failure, reset or not, ends in showResultFragment.
        if (errorStatus.equals("Exception")) {
            if (isActive) {
                dialogHelper.showAlert(NewDeviceOTPActivity.this, getString(R.string.warning_title), getString(R.string.server_error), false);
            }
        } else {
            if (successFlag.equals("Y")) {
                showResultFragment();
            } else {

                if (resetFlag == 1) {
                    showResultFragment();
                } else {
                    showResultFragment();

                }
            }
        }
    }

    /**
     * Depends on currentFragment set by showResultFragment. A success shows the fixed re-login
     * message, and a failure shows the server's WARNING text.
     */
    public void showAddResult() {
        resultLayout.setVisibility(View.GONE);
        if (successFlag.equals("Y")) {

            ((PaymentResultFragment) currentFragment).showResultWithTitle(true, "Your device has been added successfully. You need to login again.", "Device Added Successfully.!!");
        } else {
            ((PaymentResultFragment) currentFragment).showResultWithTitle(false, warning, "Device Add Failed.!!");
        }
    }

    /**
     * Counts down 180000 ms with a tick every 1000 ms. The integer division truncates, so 179500
     * ms left shows "179 seconds left to expire". Text turns green at the start and red on expiry.
     */
    void startOtpTimer() {
        otpExpired = false;
        timerView.setTextColor(getResources().getColor(R.color.cpb_green));
        new CountDownTimer(180000, 1000) {

            public void onTick(long millisUntilFinished) {
                timerView.setText(millisUntilFinished / 1000 + " seconds left to expire");
            }

            public void onFinish() {
                timerView.setText("Otp has been expired");
                timerView.setTextColor(getResources().getColor(R.color.cpb_red));
                otpExpired = true;
            }
        }.start();
    }

}
