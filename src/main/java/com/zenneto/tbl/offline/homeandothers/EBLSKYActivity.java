package com.zenneto.tbl.offline.homeandothers;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import data.AccountDetails;
import data.AccountItem;
import data.BenefitItem;
import data.DesignationOption;
import data.DeviceCodeProvider;
import storage.PreferenceStore;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.autofill.AutofillManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.R;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.ApiService;
import com.zenneto.tbl.Network.GeneralResponseBody;
import com.zenneto.tbl.banking.ChangePassword;
import com.zenneto.tbl.banking.ChangeSecurityQuestionActivity;
import com.zenneto.tbl.banking.NewDeviceChannelActivity;
import com.zenneto.tbl.banking.register.RegisterChannelActivity;
import com.zenneto.tbl.merchant.LoginMerchantActivity;
import com.zenneto.tbl.offline.BenefitsPartnersActivity;
import com.zenneto.tbl.offline.contactcenter.ContactEBLActivity;
import com.zenneto.tbl.offline.googlemap.LocationSelectorActivity;
import com.zenneto.tbl.offline.products.ProductsCategoryActivity;
import com.zenneto.tbl.pushnotification.PushNotificationActivity;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.MalformedURLException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import auth.OperatorSheet;
import app.auth.DialogHelper;
import auth.FingerprintCallback;
import app.auth.HttpClient;
import app.auth.ConnectionHelper;
import app.auth.RequestIdGenerator;
import app.auth.RetrofitProvider;
import app.auth.AppDataCache;

import crypto.CryptoHelper;
import crypto.KeyExchange;

import biometric.BiometricHelper;
import push.NotificationGroups;
import push.TokenStore;
import com.google.android.gms.tasks.Task;
import helper.FingerprintFragment;
import helper.NotificationParser;
import device.DeviceSupport;
import com.google.firebase.FirebaseApp;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("NewApi")
public class EBLSKYActivity extends AppCompatActivity implements OperatorSheet {
    public static KeyguardManager keyguardManager;
    public static FingerprintManager fingerprintManager;
    public static int fingerprintMode;
    ReceiptFragment internetSheet;
    private ImageView productsButton;
    private ImageView locateButton;
    private ImageView partnersButton;
    private ImageView contactButton;
    private ImageView faqButton;
    private ImageView merchantButton;
    private LinearLayout layoutContent;
    private LinearLayout layoutBottom;
    private EditText userIdField;
    private EditText passwordField;
    private Handler handler = new Handler();
    InputMethodManager inputMethodManager;
    private ProgressBar progressBar;
    private TextView registerLink;
    private TextView forgotText;
    private ScrollView formScroll;
    private ScrollView secondaryScroll;
    private LinearLayout userIdRow;
    private LinearLayout passwordRow;
    ImageView passwordToggle;
    Boolean passwordVisible = false;
    ImageView fingerprintIcon;
    public FingerprintCallback fingerprintCallback;
    ApiService apiService;
    PreferenceStore prefs;
    String responseJson;
    HttpClient httpClient;
    String sessionTime = "", lastSessionTime;
    String loginUrl, otpUrl, keyExchangeUrl;
    String sharedSecret;
    String dhPublicKey, serverExchangeKey;
    String successStatus, reason, warning;
    String expiryFlag, warningMessage, resetFlag;
    String passwordChangeTime;
    String securityResetFlag = "";
    String lastClientId = "0";
    String errorCode = "";
    JSONObject cardApplication;
    String cardApplicationId, cardDisplayMessage, firebaseToken;
    ArrayList cardApplications = new ArrayList();
    DeviceCodeProvider deviceInfo;
    String gCode;
    String token, issuccess;
    CryptoHelper cipher;
    KeyExchange keyGenerator;
    public int activeField = 0;
    AppDataCache userSession;
    short focusedField = 0;
    TextView fingerprintLabel;
    boolean isVisible = true;
    DialogHelper dialogHelper = new DialogHelper();
    RequestIdGenerator identifierHelper = new RequestIdGenerator();
    HashSet seenAccounts = new HashSet();
    ConnectionHelper networkChecker;
    private String loginId = "";
    TextView ekycLink;
    String newDeviceFlag = "0";
    String activationFlag = "0", cfId = "0", clientId = "0", prepaidId = "0";
    FragmentTransaction fragmentTransaction;
    private Fragment fragment;
    private FragmentManager fragmentManager;
    private int appsGroupId;
    String userName;
    String password;
    private String nextScreenCode = "01";

    private void onRegisterClick(View view) {

        // Permission check
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            Intent registerIntent =
                    new Intent(this, RegisterChannelActivity.class);
            registerIntent.putExtra("registerOrForgot", "register");
            startActivity(registerIntent);
        }

    }

    private void onForgotPasswordClick(View view) {
        // Permission check
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            Intent registerIntent =
                    new Intent(getBaseContext(), RegisterChannelActivity.class);
            registerIntent.putExtra("registerOrForgot", "forgot");
            startActivity(registerIntent);
        }
    }

    private void onRegistrationToken(Task tokenTask) {
        if (!tokenTask.isSuccessful()) {
            return;
        }
        TokenStore.saveToken(this, (String) tokenTask.getResult());
    }

    private void onTokenReceived(Task tokenTask) {
        if (!tokenTask.isSuccessful()) {
            return;
        }
        firebaseToken = (String) tokenTask.getResult();
    }

    private void onTokenDeleted(Task tokenTask) {
        if (tokenTask.isSuccessful()) {
            prefs.putString("needToClear", "done");
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onTokenReceived(task));
        }
    }

    private void onEkycClick(View view) {
        Intent ekycIntent =
                new Intent(Intent.ACTION_VIEW);
        ekycIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ekycIntent.setData(Uri.parse("https://ekyc.bank.example/"));
        startActivity(ekycIntent);
    }

    private void bindClickListeners() {
        productsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onProductsClick();
            }
        });
        locateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onLocateClick();
            }
        });
        partnersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent partnersIntent = new Intent(EBLSKYActivity.this, BenefitsPartnersActivity.class);
                startActivity(partnersIntent);
            }
        });
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContactClick();
            }
        });
        faqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onFaqClick();
            }
        });

        merchantButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onMerchantClick();
            }
        });
    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(EBLSKYActivity.this,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                1);
    }

    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) !=
                        PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 55);
        }
    }

    private void requestPhonePermission() {
        ActivityCompat.requestPermissions(EBLSKYActivity.this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                0);
    }

    /**
     * Persist the session duration and start timestamp for later validation.
     */
    private void saveSessionTime(String sessionDuration) {

        PreferenceStore prefs = new PreferenceStore(getApplicationContext());
        if (sessionDuration.length() > 0) {
            prefs.putString("sessionDuration", sessionDuration);
        }

        // store current time in seconds
        long currentTime = System.currentTimeMillis() / 1000;
        prefs.putString("sessionStartTime", String.valueOf(currentTime));
        new StringBuilder().append(prefs.getString("sessionDuration")).append("    ").append(prefs.getString("sessionStartTime"));
    }

    static EditText getPasswordField(EBLSKYActivity eBLSKYActivity) {
        return eBLSKYActivity.passwordField;
    }

    static EditText getUserIdField(EBLSKYActivity eBLSKYActivity) {
        return eBLSKYActivity.userIdField;
    }

    static Boolean isCredentialsValid(EBLSKYActivity eBLSKYActivity) {
        return eBLSKYActivity.validateCredentials();
    }

    private Boolean validateCredentials() {
        Boolean flag;

        if (userName.length() <= 0) { //validation system
            Toast.makeText(getBaseContext(), "User name is required", Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (password.length() <= 0) {
            Toast.makeText(getBaseContext(), "Password is required", Toast.LENGTH_SHORT).show();
            flag = false;
        } else {
            flag = true;
        }

        return flag;
    }

    private String readSessionTime() {

        SharedPreferences sharedPreferences =
                getBaseContext().getSharedPreferences(EBLSKYActivity.class.getSimpleName(),
                        Context.MODE_PRIVATE);
        String sessionTime = sharedPreferences.getString("sessionTime", "");
        if (sessionTime.isEmpty()) {
            return "";
        } else {
            return sessionTime;
        }
    }

    public void onFaqClick() {

        // Permission check
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            if (!networkChecker.isNetworkAvailable()) {
                showInternetSheet();
                return;
            }
            Intent helpIntent = new Intent(getApplicationContext(), HelpFAQActivity.class);
            startActivity(helpIntent);
        }
    }

    void setupFingerprintLogin() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && DeviceSupport.isFingerprintSupported(this)) {
            fingerprintLabel.setVisibility(View.VISIBLE);
            fingerprintIcon.setVisibility(View.VISIBLE);
            fingerprintIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    if (BiometricHelper.getBiometricId(EBLSKYActivity.this) != null) {
                        fingerprintMode = 0;
                        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                        fingerprintManager = (FingerprintManager) getSystemService(FINGERPRINT_SERVICE);

                        if (!networkChecker.isNetworkAvailable()) {
                            showInternetSheet();
                        } else {
                            showFingerprintFragment();
                        }

                    } else {
                        SweetAlertDialog pDialog = new SweetAlertDialog(EBLSKYActivity.this, SweetAlertDialog.WARNING_TYPE);
                        pDialog.setTitleText("Attention!")
                                .setContentText("Please add fingerprint authentication after login using your User ID and Password")
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismissWithAnimation();
                                    }
                                })
                                .show();
                    }
                }
            });

        }
    }

    public void onLocateClick() {
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            if (!networkChecker.isNetworkAvailable()) {
                showInternetSheet();
                return;
            }
            Intent locateIntent = new Intent(getApplicationContext(), LocationSelectorActivity.class);
            startActivity(locateIntent);
        }
    }

    public void onProductsClick() {
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            if (!networkChecker.isNetworkAvailable()) {
                showInternetSheet();
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("categoryType", "product");
            bundle.putInt("fromIntent", 0);
            Intent productsIntent = new Intent(getBaseContext(), ProductsCategoryActivity.class);
            productsIntent.putExtras(bundle);
            startActivity(productsIntent);
        }
    }

    public void onContactClick() {
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            if (!networkChecker.isNetworkAvailable()) {
                showInternetSheet();
                return;
            }
            Intent contactIntent = new Intent(getApplicationContext(), ContactEBLActivity.class);
            startActivity(contactIntent);
        }
    }

    public void onMerchantClick() {
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            if (!networkChecker.isNetworkAvailable()) {
                showInternetSheet();
                return;
            }

            Intent merchantIntent = new Intent(getApplicationContext(), LoginMerchantActivity.class);
            startActivity(merchantIntent);
        }
    }

    public void initServices() {
        httpClient = new HttpClient();
        userSession = AppDataCache.getInstance();
        loginUrl = AppConfig.baseUrl + "login/userLogin";
        otpUrl = AppConfig.baseUrl + "login/get_device_activation_otp";
        keyExchangeUrl = AppConfig.baseUrl + "api_key_exchange/keyExchange";
        prefs = new PreferenceStore(this);
        prefs.putInt("bottombar", 1); //by default bottom bar is default.

        cipher = new CryptoHelper();
        keyGenerator = new KeyExchange();
        networkChecker = new ConnectionHelper(this);
        prefs.putString("buttonAction", "1");
        deviceInfo = new DeviceCodeProvider(EBLSKYActivity.this);
        if (networkChecker.isNetworkAvailable()) {
            FirebaseApp.initializeApp(this);   //FCM
            FirebaseMessaging.getInstance().subscribeToTopic("com.tbl.fcm");   //FCM
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> onRegistrationToken(task));
        }
        gCode = deviceInfo.getDeviceCode();
        firebaseToken = TokenStore.loadToken(EBLSKYActivity.this);

        if (prefs.getString("needToClear").isEmpty()) {
            FirebaseMessaging.getInstance().deleteToken().addOnCompleteListener(task -> onTokenDeleted(task));
        }
    }

    public void bindViews() {

        fingerprintLabel = findViewById(R.id.lbl_fingerprint_auth);
        fingerprintIcon = findViewById(R.id.btn_fingerprint_auth);

        //Login Portion View Bind
        formScroll = (ScrollView) findViewById(R.id.login_form_scroll);

        secondaryScroll = (ScrollView) findViewById(R.id.secondaryScroll);

        userIdField = (EditText) findViewById(R.id.user_id);
        passwordField = (EditText) findViewById(R.id.password);

        ekycLink = (TextView) findViewById(R.id.ekyc_link);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(AutofillManager.class).disableAutofillServices();
            passwordField.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO);
        }

        registerLink = (TextView) findViewById(R.id.register_account);
        forgotText = (TextView) findViewById(R.id.forgot_password_button);

        progressBar = (ProgressBar) findViewById(R.id.login_progress);

        layoutContent = (LinearLayout) findViewById(R.id.layout_content);
        layoutBottom = (LinearLayout) findViewById(R.id.bottombar);

        //Bottom Layout Bind
        productsButton = (ImageView) findViewById(R.id.img_products);
        locateButton = (ImageView) findViewById(R.id.img_locate_us);
        partnersButton = (ImageView) findViewById(R.id.img_Partners);
        contactButton = (ImageView) findViewById(R.id.img_contact_us);
        faqButton = (ImageView) findViewById(R.id.img_faq);
        merchantButton = (ImageView) findViewById(R.id.img_merchant);
        passwordToggle = (ImageView) findViewById(R.id.btn_pwd_toggle);

        passwordToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggle between masked and plain password text
                if (passwordVisible) {
                    getPasswordField(EBLSKYActivity.this).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.visibilityon));
                    passwordVisible = false;

                } else {
                    getPasswordField(EBLSKYActivity.this).setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.visibilityoff));
                    passwordVisible = true;
                }
                getPasswordField(EBLSKYActivity.this).setSelection(getPasswordField(EBLSKYActivity.this).getText().length());
            }
        });

        userIdRow = (LinearLayout) findViewById(R.id.layoutIdentifier);
        userIdRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getUserIdField(EBLSKYActivity.this).requestFocus();
                inputMethodManager.showSoftInput(getUserIdField(EBLSKYActivity.this), InputMethodManager.SHOW_FORCED);
                focusedField = 1;
            }
        });

        passwordRow = (LinearLayout) findViewById(R.id.layoutPIN);
        passwordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                getPasswordField(EBLSKYActivity.this).requestFocus();
                inputMethodManager.showSoftInput(getPasswordField(EBLSKYActivity.this), InputMethodManager.SHOW_FORCED);
                focusedField = 2;
            }
        });
    }

    public void setupLoginButton() {
        Button button = (Button) findViewById(R.id.email_sign_in_button);
        button.setVisibility(View.VISIBLE);
        passwordField.setVisibility(View.VISIBLE);
        userIdField.setVisibility(View.VISIBLE);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                inputMethodManager.hideSoftInputFromWindow(getPasswordField(EBLSKYActivity.this).getWindowToken(), 0);
                userName = getUserIdField(EBLSKYActivity.this).getText().toString();
                password = getPasswordField(EBLSKYActivity.this).getText().toString();
                if (!networkChecker.isNetworkAvailable()) {
                    showInternetSheet();
                }
                if (isCredentialsValid(EBLSKYActivity.this)) {  // check if any field is empty
                    fingerprintMode = 0;
                    sendKeyExchange();
                } else {
                    Toast.makeText(getBaseContext(), "Please Try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    void parseKeyExchange() {
        try {
            JSONObject jSONObject = new JSONObject(responseJson);
            JSONArray jSONArray = jSONObject.getJSONArray("keyExchange");
            int i = 0;
            while (i < jSONArray.length()) {
                jSONObject = jSONArray.getJSONObject(i);
                successStatus = jSONObject.getString("ISSUCCESS");
                if (successStatus.equals("Y")) {
                    serverExchangeKey = jSONObject.getString("SERVEREXKEY");
                    prefs.putString("dh_b_value", serverExchangeKey);
                    newDeviceFlag = "0";
                } else {
                    if (jSONObject.has("NEW_DEVICE")) {
                        newDeviceFlag = jSONObject.getString("NEW_DEVICE");
                    }
                    reason = jSONObject.getString("REASON");
                    warning = jSONObject.getString("WARNING");
                }
                i++;
            }
            errorCode = "";
        } catch (Exception e) {
            errorCode = "Exception";
        }
        if (errorCode.equals("Exception")) {
            hideProgress();
            if (isVisible) {
                dialogHelper.showAlert(this, getString(R.string.error_everything_title), getString(R.string.error_everything_msg), false);
                return;
            }
            return;
        }
        if (!successStatus.equals("Y")) {
            // a failed exchange only continues to login when the server reports a new device
            if (!successStatus.equals("N") || !newDeviceFlag.equals("1")) {
                hideProgress();
                AlertDialog.Builder builder;
                SpannableString spannableString;
                if (reason.equals("V0001")) {
                    if (isVisible) {
                        builder = new AlertDialog.Builder(EBLSKYActivity.this);
                        spannableString = new SpannableString(warning);
                        Linkify.addLinks(spannableString, Linkify.WEB_URLS);
                        builder.setTitle("Attention!");
                        builder.setMessage(spannableString).setCancelable(false).setPositiveButton("Done", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + EBLSKYActivity.this.getPackageName())));
                            }
                        });
                        builder.create().show();
                        return;
                    }
                    return;
                }
                hideProgress();
                if (isVisible) {
                    dialogHelper.showAlert(this, "Attention!", warning, false);
                    return;
                }
                return;
            }
        }
        sendLoginRequest();
    }

    void parseLoginResponse() {
        try {
            JSONArray jSONArray = new JSONObject(responseJson).getJSONArray("ebl365");
            for (int i = 0; i < jSONArray.length(); i++) {
                JSONObject jSONObject = jSONArray.getJSONObject(i);
                issuccess = jSONObject.getString("ISSUCCESS");
                if (jSONObject.has("loginId")) {
                    loginId = jSONObject.getString("loginId");
                }
                if (jSONObject.has("NEW_DEVICE_ACTIVATION")) {
                    activationFlag = jSONObject.getString("NEW_DEVICE_ACTIVATION");
                    cfId = jSONObject.getString("cfId");
                    prefs.putString("cfId", cfId);
                    clientId = jSONObject.getString("clientId");
                    prepaidId = jSONObject.getString("prepaidId");
                }
                if (issuccess.equals("Y") && !activationFlag.equals("1")) {
                    token = jSONObject.getString("TOKEN");
                    prefs.putString("token", token);
                    warningMessage = jSONObject.getString("warningMessage");
                    JSONObject jSONObject2 = (JSONObject) jSONObject.get("generalInfo");
                    String skyId = (String) jSONObject2.get("skyId");
                    prefs.putString("sky_id", skyId);
                    String eblSkyId = (String) jSONObject2.get("eblSkyId");
                    String accountCfId = jSONObject2.getString("cfId");
                    prefs.putString("cfId", accountCfId.toLowerCase());
                    if (prefs.getString("cfId").equals("null") || prefs.getString("cfId").equals("")) {
                        prefs.putString("cfId", "null");
                    }
                    String accountClientId = jSONObject2.getString("clientId");
                    prefs.putString("clientId", accountClientId.toLowerCase());
                    if (prefs.getString("clientId").equals("null") || prefs.getString("clientId").equals("")) {
                        prefs.putString("clientId", "null");
                    }
                    String accountPrepaidId = jSONObject2.getString("prepaidId");
                    prefs.putString("prepaidId", accountPrepaidId.toLowerCase());
                    if (prefs.getString("prepaidId").equals("null") || prefs.getString("prepaidId").equals("")) {
                        prefs.putString("prepaidId", "null");
                    }
                    String debitId = jSONObject2.getString("debitId");
                    prefs.putString("debitId", debitId);
                    if (prefs.getString("debitId").equals("null") || prefs.getString("debitId").equals("")) {
                        prefs.putString("debitId", "null");
                    }
                    String accountUserName = (String) jSONObject2.get("userName");
                    String userEmail = (String) jSONObject2.get("userEmail");
                    String userMobNo1 = (String) jSONObject2.get("userMobNo1");
                    String userMobNo2 = (String) jSONObject2.get("userMobNo2");
                    passwordChangeTime = (String) jSONObject2.get("passwordChangeTms");
                    resetFlag = (String) jSONObject2.get("isReset");
                    expiryFlag = (String) jSONObject2.get("expiry");
                    appsGroupId = Integer.parseInt((String) jSONObject2.get("appsGroupId"));
                    String billingAddress = jSONObject2.getString("billingAddress");
                    String securityQuestion = (String) jSONObject2.get("securityQuestion");
                    String securityAnswer = (String) jSONObject2.get("securityAnswer");
                    securityResetFlag = (String) jSONObject2.get("isSecurityQuestionReset");
                    prefs.putString("securityQuestion", securityQuestion);
                    prefs.putString("securityAnswer", securityAnswer);

                    userSession.clearAll();
                    JSONObject jSONObject4 = (JSONObject) jSONObject.get("appsSettings");
                    sessionTime = jSONObject4.getString("sessionTime");

                    saveSessionTime(sessionTime);
                    prefs.putString("cfId", accountCfId);
                    userSession.clearAll();
                    seenAccounts.clear();
                    if (jSONObject4.has("cardApplication")) {
                        cardApplication = jSONObject4.getJSONObject("cardApplication");
                        cardApplicationId = cardApplication.getString("ccaId");
                        cardDisplayMessage = cardApplication.getString("displayMessage");
                        String customerId = cardApplication.getString("customerId");
                        String accNo = cardApplication.getString("accNo");
                        String status = cardApplication.getString("status");
                        BenefitItem item = new BenefitItem(cardApplicationId, cardDisplayMessage, customerId, accNo, status);
                        userSession.addBenefitItem(item);
                    }

                    if (jSONObject4.has("cardApplicationDesignation")) {
                        JSONArray jArray = jSONObject4.getJSONArray("cardApplicationDesignation");
                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject jObject = jArray.getJSONObject(j);
                            // adding designation option to the session
                            DesignationOption designationOption = new DesignationOption(jObject.getString("designationCode"),
                                    jObject.getString("designation"));

                            userSession.addFilterItem(designationOption);
                        }
                    }
                    // Parse notification groups
                    if (jSONObject4.has("notificationGroups"))
                    {
                        List groups = new ArrayList();

                        JSONArray jArray = jSONObject4.getJSONArray("notificationGroups");
                        for (int j = 0; j < jArray.length(); j++)
                            groups.addAll(NotificationParser.parseGroup(jArray.getString(j)));
                        NotificationGroups.INSTANCE.save(this, groups);
                    }

                    userSession.statusMessage = accountUserName;
                    userSession.addAccountEntry(new AccountDetails(skyId, loginId, eblSkyId, accountCfId, accountUserName, userEmail, userMobNo1, userMobNo2, passwordChangeTime, resetFlag, accountClientId, billingAddress));
                    JSONArray optJSONArray = jSONObject.optJSONArray("accountInfo");
                    if (optJSONArray != null && optJSONArray.length() > 0) {
                        for (int j = 0; j < optJSONArray.length(); j++) {
                            JSONObject accountObject = optJSONArray.getJSONObject(j);
                            String accNo = accountObject.getString("accNo");
                            String accTypeCode = accountObject.getString("accTypeCode");
                            String accName = accountObject.getString("accName");
                            String branchCode = accountObject.getString("branchCode");
                            String branchName = accountObject.getString("branchName");
                            String accCurrency = accountObject.getString("accCurrency");
                            String type = accountObject.getString("type");
                            String accId = accountObject.getString("accId");
                            String credit = accountObject.getString("credit");
                            String debit = accountObject.getString("debit");
                            if (this.seenAccounts.add(accNo)) {
                                userSession.addAccountRecord(new AccountItem(skyId, accNo, accTypeCode, accName, accCurrency, branchCode, branchName, accId, credit, debit, type));
                            }
                        }
                    }
                } else if (issuccess.equals("N")) {
                    reason = jSONObject.getString("REASON");
                    warning = jSONObject.getString("WARNING");
                }
            }
            errorCode = "";
        } catch (Exception e) {
            errorCode = "Exception";
        }
        hideProgress();
        if (errorCode.equals("ClientProtocolException")) {
            if (isVisible) {
                dialogHelper.showAlert(this, getString(R.string.error_http_title), getString(R.string.error_http_msg), false);
            }
        } else if (errorCode.equals("Exception")) {
            if (isVisible) {
                dialogHelper.showAlert(this, getString(R.string.error_everything_title), getString(R.string.error_everything_msg), false);
            }
        } else if (errorCode.equals("IOException")) {
            if (isVisible) {
                dialogHelper.showAlert(this, getString(R.string.error_network_title), getString(R.string.error_network_msg), false);
            }
        } else if (issuccess.equals("Y")) {
            lastSessionTime = readSessionTime();
            if (activationFlag.equals("1")) {
                if (cfId.equals("1") || clientId.equals("1") || prepaidId.equals("1")) {

                    prefs.putString("userId", userName);
                    SweetAlertDialog newDeviceDialog = new SweetAlertDialog(EBLSKYActivity.this, SweetAlertDialog.WARNING_TYPE);
                    newDeviceDialog.setTitleText("Attention!")
                            .setContentText("<p>It seems like a new device, do you want to add this device?</p>")
                            .setConfirmText("Add device")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    Intent go;
                                    sDialog.dismissWithAnimation();
                                    sDialog.dismiss();
                                    go = (new Intent(EBLSKYActivity.this, NewDeviceChannelActivity.class));
                                    if (fingerprintMode == 2) {
                                        go.putExtra("ebl_sky_id_out", "");
                                    } else {
                                        go.putExtra("ebl_sky_id_out", getUserIdField(EBLSKYActivity.this).getText().toString());
                                    }

                                    prefs.putString("ebl_sky_id_out", getUserIdField(EBLSKYActivity.this).getText().toString());
                                    go.putExtra("gCode", gCode);
                                    go.putExtra("firebaseRegid", firebaseToken);
                                    go.putExtra("addNewDevicecfId", cfId);
                                    go.putExtra("addNewDeviceclientId", clientId);
                                    go.putExtra("addNewDeviceprepaidId", prepaidId);
                                    EBLSKYActivity.this.startActivity(go);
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

                } else if (isVisible) {
                    dialogHelper.showAlert(this, getString(R.string.error_network_title), "Please contact with Authority", false);
                }
            } else if (expiryFlag.equals("1")) {
                AlertDialog.Builder builder;
                if (isVisible) {
                    builder = new AlertDialog.Builder(EBLSKYActivity.this);
                    builder.setMessage("Attention! -" + warningMessage).setCancelable(false).setPositiveButton("Change password", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle bundle = new Bundle();
                            bundle.putString("expiry", "1");
                            bundle.putString("firstTime", "firstTime");
                            Intent changePasswordIntent = new Intent(EBLSKYActivity.this.getBaseContext(), ChangePassword.class);
                            changePasswordIntent.putExtras(bundle);
                            changePasswordIntent.addFlags(67108864);
                            EBLSKYActivity.this.startActivity(changePasswordIntent);
                        }
                    });
                    builder.create().show();
                }
            } else if (passwordChangeTime.equals("0") || resetFlag.equals("1")) {
                Bundle bundle2 = new Bundle();
                bundle2.putString("firstTime", "firstTime");
                Intent changePasswordIntent = new Intent(getBaseContext(), ChangePassword.class);
                changePasswordIntent.putExtras(bundle2);
                changePasswordIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(changePasswordIntent);
                finish();
            } else if (securityResetFlag.equals("1")) {
                Bundle securityBundle = new Bundle();
                securityBundle.putString("isSecurityQuestionReset", "1");
                securityBundle.putBoolean("fromLogin", true);
                Intent securityIntent = new Intent(getBaseContext(), ChangeSecurityQuestionActivity.class);
                securityIntent.putExtras(securityBundle);
                securityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(securityIntent);
            } else {
                if (expiryFlag.equals("2")) {
                    Toast.makeText(getApplicationContext(), "Attention! - " + warningMessage, 1).show();
                }
                Intent nextActivityIntent;
                if (this.nextScreenCode == null || this.nextScreenCode.equals("01")) {
                    nextActivityIntent = new Intent(getBaseContext(), MainActivity.class);
                    nextActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    nextActivityIntent.putExtra("fromIntent", 1);
                    startActivity(nextActivityIntent);
                    finish();
                } else if (this.nextScreenCode.equals("04")) {
                    nextActivityIntent = new Intent(getBaseContext(), PushNotificationActivity.class);
                    nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextActivityIntent);
                    finish();
                } else if (this.nextScreenCode.equals("05")) {
                    nextActivityIntent = new Intent(getBaseContext(), ChangePassword.class).putExtra("expiry", this.expiryFlag).putExtra("firstTime", "firstTime");
                    nextActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextActivityIntent);
                    finish();
                }
            }
        } else if (isVisible) {
            dialogHelper.showAlert(this, "Login Error", warning, false);
        }
        prefs.putString("buttonAction", "1");
    }

    void sendKeyExchange() {
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            showProgress();

            prefs.putString("buttonAction", "0");

            String dhAValue = new BigInteger(256, new SecureRandom()).toString();
            prefs.putString("dh_a_value", dhAValue);
            dhPublicKey = keyGenerator.computePublicKey(AppConfig.keyBlob, "5", dhAValue); //Care: hardcoded generating value
            try {
                List arrayList = new ArrayList(20);
                arrayList.add(new BasicNameValuePair("dev_ex_key", dhPublicKey));
                if (fingerprintMode == 2) { //this one is for keyFingerprint fingerprint
                    arrayList.add(new BasicNameValuePair("ebl_sky_id", this.prefs.getString("userId")));
                } else {
                    arrayList.add(new BasicNameValuePair("ebl_sky_id", userIdField.getText().toString().trim()));
                }

                arrayList.add(new BasicNameValuePair("imei_no", this.prefs.getString("identifier")));
                arrayList.add(new BasicNameValuePair("g_code", gCode));
                arrayList.add(new BasicNameValuePair("v_code", AppConfig.version));
                arrayList.add(new BasicNameValuePair("identifier", this.prefs.getString("identifier")));
                arrayList.add(new BasicNameValuePair("gcm_regid", firebaseToken));
                IvParameterSpec ivSpec = cipher.generateIv();
                String ivText = cipher.getEncodedIv();
                String encryptedParams = cipher.encryptParams(arrayList, AppConfig.apiKey, ivSpec);
                Call data = apiService.getKeyExchangeData(encryptedParams, ivText);
                data.enqueue(new Callback<GeneralResponseBody>() {
                    @Override
                    public void onFailure(Call<GeneralResponseBody> call, Throwable t) {

                        prefs.putString("buttonAction", "1");
                        t.toString();
                        dialogHelper.showAlert(EBLSKYActivity.this, getString(R.string.error_everything_title), getString(R.string.error_everything_msg), false);
                        hideProgress();
                    }

                    @Override
                    public void onResponse(Call<GeneralResponseBody> call, Response<GeneralResponseBody> response) {

                        prefs.putString("buttonAction", "1");

                        if (!response.isSuccessful()) {
                            hideProgress();
                            dialogHelper.showAlert(EBLSKYActivity.this, getString(R.string.error_everything_title), getString(R.string.error_everything_msg), false);
                            return;
                        }
                        try {
                            String response2 = (response.body()).getResponse();
                            String iv = (response.body()).getIv();
                            IvParameterSpec f = cipher.ivFromString(iv);
                            responseJson = cipher.decrypt(response2, AppConfig.apiKey, f);
                            parseKeyExchange();
                        } catch (Exception e) {
                            hideProgress();
                            e.toString();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    void showInternetSheet() {
        internetSheet.show(getSupportFragmentManager(), "internet_bottom");
    }

    public void onLoginRetry() {
        sendKeyExchange();
    }

    void sendLoginRequest() {
        prefs.putString("buttonAction", "0");
        try {
            List outerParams = new ArrayList(20);
            outerParams.add(new BasicNameValuePair("ebl_sky_id_out", userIdField.getText().toString()));
            outerParams.add(new BasicNameValuePair("imei_no_out", this.prefs.getString("identifier")));
            outerParams.add(new BasicNameValuePair("gcm_regid", firebaseToken));

            if (fingerprintMode == 2) {
                outerParams.add(new BasicNameValuePair("biometricFingerPrint", BiometricHelper.getBiometricId(this)));
            }
            if (newDeviceFlag.equals("1")) {
                outerParams.add(new BasicNameValuePair("password", passwordField.getText().toString()));
                outerParams.add(new BasicNameValuePair("new_device", "1"));
            }
            List loginParams = new ArrayList<>(20);

            if (fingerprintMode == 2) {
                loginParams.add(new BasicNameValuePair("ebl_sky_id", ""));
                loginParams.add(new BasicNameValuePair("password", ""));
            } else {
                loginParams.add(new BasicNameValuePair("ebl_sky_id", userIdField.getText().toString()));
                prefs.putString("ebl_sky_id", userIdField.getText().toString());
                loginParams.add(new BasicNameValuePair("password", passwordField.getText().toString()));
            }
            loginParams.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
            loginParams.add(new BasicNameValuePair("g_code", gCode));
            loginParams.add(new BasicNameValuePair("gcm_regid", firebaseToken));
            loginParams.add(new BasicNameValuePair("os_code", "01"));
            loginParams.add(new BasicNameValuePair("identifier", prefs.getString("identifier")));
            IvParameterSpec outerIvSpec = cipher.generateIv();
            String outerIv = cipher.getEncodedIv();
            String encryptedOuter = cipher.encryptParams(outerParams, AppConfig.apiKey, outerIvSpec);
            String encryptedLogin;
            String loginIv;

            // a new device sends no login payload encrypted with the exchanged key
            if (newDeviceFlag.equals("1")) {

                encryptedLogin = null;
                loginIv = null;

            } else {
                IvParameterSpec loginIvSpec = cipher.generateIv();

                loginIv = cipher.getEncodedIv();

                String dhAValue = this.prefs.getString("dh_a_value");
                String dhBValue = this.prefs.getString("dh_b_value");
                this.sharedSecret = this.keyGenerator.computeSharedKey(AppConfig.keyBlob, dhBValue, dhAValue);
                encryptedLogin = cipher.encryptParams(loginParams, this.sharedSecret, loginIvSpec);
            }

            Call data = apiService.getData(this.loginUrl, encryptedLogin, encryptedOuter, loginIv, outerIv);
            data.enqueue(new Callback<GeneralResponseBody>() {
                @Override
                public void onFailure(Call<GeneralResponseBody> call, Throwable t) {

                    prefs.putString("buttonAction", "1");
                    t.toString();
                    if (isVisible) {
                        dialogHelper.showAlert(EBLSKYActivity.this, getString(R.string.error_everything_title), getString(R.string.error_everything_msg), false);
                    }
                    hideProgress();
                }

                @Override
                public void onResponse(Call<GeneralResponseBody> call, Response<GeneralResponseBody> response) {
                    try {
                        String response2 = (response.body()).getResponse();
                        String iv = (response.body()).getIv();
                        IvParameterSpec f = cipher.ivFromString(iv);

                        if (newDeviceFlag.equals("1")) {

                            sharedSecret = AppConfig.apiKey;   //if new device
                            responseJson = cipher.decrypt(response2, sharedSecret, f);
                        } else {
                            try {
                                responseJson = cipher.decrypt(response2, AppConfig.apiKey, f);
                            } catch (Exception e2) {
                                responseJson = cipher.decrypt(response2, sharedSecret, f);
                            }
                        }
                        parseLoginResponse();

                    } catch (Exception e) {
                        hideProgress();
                        dialogHelper.showAlert(EBLSKYActivity.this, getString(R.string.error_everything_title), getString(R.string.error_everything_msg), false);
                        e.toString();
                    }

                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception d2) {
            d2.printStackTrace();
        }
    }

    public void showProgress() {
        formScroll.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
        formScroll.setVisibility(View.VISIBLE);
    }

    @Override
    public void cancelFingerprintPrompt() {
        if (fragment != null) {
            FingerprintCallback callback = fingerprintCallback;
            if (callback != null) {
                callback.cancel();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_eblmain_login);
        // Set up the login form.
        inputMethodManager = (InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);
        apiService = RetrofitProvider.getRetrofit(EBLSKYActivity.this).create(ApiService.class);


        internetSheet = new ReceiptFragment();
        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        }
        initServices();
        bindViews();
        setupLoginButton();

        bindClickListeners();
        bindRegisterLinks();


        if (ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            requestPhonePermission();
        } else {
            ensureDeviceIdentifier();
        }

        if (!prefs.getString("userId").equals("null") && !prefs.getString("userId").equals("")) {
            String userId = prefs.getString("userId");
            if (userId.length() > 0) {
                userIdField.setText(userId.toString());
            }
        }

        ekycLink.setOnClickListener((view) -> onEkycClick(view)
        );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        inputMethodManager.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Read phone state permission
        if (requestCode == 0) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ensureDeviceIdentifier();

                // Location permission
                if (ContextCompat.checkSelfPermission
                        (getBaseContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestLocationPermission();
                }
            }
        }

        // Location permission
        else if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Notification permission
                if (ContextCompat.checkSelfPermission(getBaseContext(),
                        Manifest.permission.POST_NOTIFICATIONS)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestNotificationPermission();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Location permission was not granted.", Toast.LENGTH_LONG)
                        .show();
                Toast.makeText(getApplicationContext(),
                        "To enable locations service feature,please go to Settings->Device->Apps->WALLET APP->Permissions.Then Enable Location permissions.",
                        Toast.LENGTH_LONG).show();
            }
        }

        // Notification permission
        else if (requestCode == 55) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
                Toast.makeText(getApplicationContext(), "Notification permission was not granted.", Toast.LENGTH_LONG)
                        .show();
                Toast.makeText(getApplicationContext(),
                        "To enable Notification service feature,please go to Settings->Device->Apps->WALLET APP->Permissions.Then Enable Phone permissions.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        setupFingerprintLogin();
        if (!userSession.getAccountEntries().isEmpty()) {
            dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if (!userSession.getAccountEntries().isEmpty()) {
            dialogHelper.resetSessionTimer(getApplicationContext());
        }
    }

    void showFingerprintFragment() {
        fragmentManager = getSupportFragmentManager();
        fragment = fragmentManager.findFragmentById(R.id.fragment_placeholder);
        if (fragment == null) {
            fragment = new FingerprintFragment();
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_placeholder, fragment);
            fragmentTransaction.commit();
        } else {
            Toast.makeText(this, "Please Touch Two Times on Fingerprint Sensor", Toast.LENGTH_SHORT).show();
            ((FingerprintFragment) fragment).resetScanner();
        }

    }

    public void bindRegisterLinks() {
        registerLink.setOnClickListener((view) -> onRegisterClick(view));
        forgotText.setOnClickListener((view) -> onForgotPasswordClick(view));
    }

    public void confirmExit() {
        SweetAlertDialog exitDialog = new SweetAlertDialog(EBLSKYActivity.this, SweetAlertDialog.WARNING_TYPE);
        exitDialog.setTitleText("EXIT")
                .setContentText("Are you sure ?")
                .setConfirmText("YES")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                        Intent exit = new Intent(getBaseContext(), SplashActivity.class);
                        exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        exit.putExtra("EXIT", true);
                        startActivity(exit);
                    }
                })
                .setCancelButton("NO", new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .show();

    }

    public void ensureDeviceIdentifier() {
        int flag = prefs.getInt("identifierFlag", 0);

        if (flag == 0) { // Check if identifier was stored already
            String deviceId = identifierHelper.getIdentifier(EBLSKYActivity.this);
            prefs.putString("identifier", deviceId);
            prefs.putInt("identifierFlag", 1);
        }
    }

}
