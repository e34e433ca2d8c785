/*
 * Collects a mobile number, an email, an OTP channel and either an account number or a card number
 * with expiry, checks them locally, and posts an encrypted OTP request to add that account or
 * card. onCreate reads the add mode from the intent extras, and initViews then picks the length
 * cap and formatting watcher for that mode. The submit listener runs validateInputs and the
 * channel check before calling requestOtp. requestOtp encrypts a header list and a parameter list,
 * each with its own IV, and enqueues the call; the reply is decrypted with the key kept in
 * dhSharedKey and passed to handleResponse. On success the OTP details go to
 * AddAccountCardOTPActivity, while failures reported in the reply, or a reply that can't be
 * parsed, clear the session cache and redirect to EBLSKYActivity.
 */
package com.zenneto.tbl.banking.banking.addcardaccount;

import app.config.AppConfig;
import app.config.ReceiptFragment;

import data.AccountDetails;
import storage.PreferenceStore;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.material.textfield.TextInputLayout;

import crypto.CryptoHelper;
import crypto.KeyExchange;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.RetrofitProvider;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps form state across asynchronous callbacks. addWithType chooses between the account and card
 * flows in validation, request building and response parsing, so it must be set before initViews
 * runs.
 */
public class AddAccountCardInputActivity extends AppCompatActivity {
    AppDataCache sessionManager;
    ReceiptFragment noInternetDialog;
    InputMethodManager imm;
    /**
     * At most one of these is true at a time, because each channel icon listener clears the other
     * flag. otpChannel tracks the same choice as "sms", "email" or "".
     */
    boolean emailSelected, smsSelected;
    /**
     * otpId and otpValue come from a successful reply and are forwarded to the OTP screen.
     * errorState is "" after a parse that finished and "Exception" after one that threw.
     */
    String  otpValue, otpChannel, otpId,errorState;
    String mobileNumber;
    /**
     * addWith is the display label and addWithType the mode key, both from the intent. expiryDate
     * holds the expiry as reordered in requestOtp and is later forwarded as an extra.
     */
    String sessionToken, addWith, addWithType, expiryDate;
    Boolean falseValue;
    /**
     * onCreate replaces this with the cached account entries. requestOtp reads the sky id from
     * element 0, so the cache must hold at least one entry before submit.
     */
    ArrayList accountList;
    private final Handler handler = new Handler();
    ImageView smsIcon, emailIcon, loadingIcon;
    Button submitButton;
    EditText mobileInput, emailInput, expiryInput, cardNumberInput;

    TextInputLayout mobileLayout, cardNumberLayout, accountInputLayout;
    Spinner channelSpinner;
    private ProgressBar progressBar;
    /**
     * dhSharedKey is kept as a field because it is computed in requestOtp and needed again inside
     * the asynchronous onResponse to decrypt the reply.
     */
    String authToken,isSuccess, errorReason, warningMessage,generateUrl,addAccountUrl,requestUrl,dhSharedKey;
    LinearLayout spinnerContainer;

    ConnectionHelper networkChecker;
    PreferenceStore prefs;
    DialogHelper alertHelper;
    HttpClient appUtils;
    CryptoHelper cryptoHelper;
    KeyExchange keyExchange;
    ApiService apiService;

    /**
     * Replaces any filters already on the field with a single length cap, so a later call
     * overrides an earlier one.
     */
    private void setMaxLength(EditText editText, int maxLength){
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    /**
     * Runs before onCreate, so only plain objects are built here; views and preferences are set up
     * once the activity has a window and context.
     */
    public AddAccountCardInputActivity() {
        smsSelected = false;
        emailSelected = false;

        accountList = new ArrayList();
        falseValue =  false;
        alertHelper = new DialogHelper();
    }


    /**
     * Checks run in order and stop at the first failure, each showing its own toast. Account mode
     * needs at least 15 characters with a dash at index 4, such as "1234-5678901234"; the length
     * check comes first so charAt(4) is in range. Card mode needs at least 16 characters and a
     * non-empty expiry. Combined with the length caps from initViews, these limits mean exactly 15
     * or exactly 16 characters.
     */
    private Boolean validateInputs() {

        Boolean valid;

        // Length is checked on the raw text, before requestOtp strips any "+88" or "88" prefix.
        if(mobileInput.getText().toString().length()<11){
            Toast.makeText(this, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        else if(emailInput.getText().toString().length()<5){
            Toast.makeText(this, "Please enter valid email address", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        else if(addWithType.equals("account_number")){
            if(cardNumberInput.getText().toString().length()<15){
                Toast.makeText(this, "Account number must be at least 15 digit", Toast.LENGTH_SHORT).show();
                valid = false;
            }
            else if(cardNumberInput.getText().toString().charAt(4) != '-') {
                Toast.makeText(this, "Enter valid account number", Toast.LENGTH_SHORT).show();
                valid = false;
            }
            else{
                valid = true;
            }
        }
        else if(cardNumberInput.getText().toString().length()<16){
            Toast.makeText(this, "Card number must be 16 digit", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        else if(expiryInput.getText().toString().length()<1){
            Toast.makeText(this, "Please insert valid card expiry month", Toast.LENGTH_SHORT).show();
            valid = false;
        }
        else{
            valid = true;
        }

        return valid;

    }

    @Override
        public void onBackPressed() {
        // Asks for confirmation instead of leaving at once. finish only runs from the confirm
        // button; no listener is attached to "No".
        SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.WARNING_TYPE)
                .setTitleText("Attention!!!")
                .setContentText("Do you really want to exit from add account or card?")
                .setConfirmText("Yes")
                .setConfirmClickListener(sDialog -> {
                    sDialog.dismiss();
                    finish();
                })
                .setCancelText("No");
        pDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must come before setContentView, since window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_add_account_card_input);

        noInternetDialog = new ReceiptFragment();

        loadingIcon = findViewById(R.id.imageLoading);
        loadingIcon.setOnClickListener(null);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        sessionManager = AppDataCache.getInstance();

        // The intent must carry extras with these two keys. addWithType is read here because
        // initViews, called below, branches on it.
        addWith = getIntent().getExtras().getString("addWith");
        addWithType = getIntent().getExtras().getString("addWithDes");
        channelSpinner = findViewById(R.id.spinner);
        channelSpinner.setVisibility(View.GONE);
        spinnerContainer = findViewById(R.id.spinner_container);
        spinnerContainer.setVisibility(View.GONE);

        // Must run before the two setup calls, which attach listeners to views that initViews
        // looks up.
        initViews();

        setupSubmitButton();

        setupChannelListeners();

        // Overwrites the empty list built in the constructor with the entries held by the session
        // cache.
        accountList = sessionManager.getAccountEntries();

        apiService = RetrofitProvider.getRetrofit(this).create(ApiService.class);

        TextView pageTitle = findViewById(R.id.page_title);
        pageTitle.setText("Add " + addWith);

        ImageView acInBack = findViewById(R.id.ac_in_back_btn);
        acInBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SweetAlertDialog pDialog = new SweetAlertDialog(AddAccountCardInputActivity.this, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText("Attention!!!")
                        .setContentText("Do you really want to exit from add account or card?")
                        .setConfirmText("Yes")
                        .setConfirmClickListener(sDialog -> {
                            sDialog.dismiss();
                            finish();
                        })
                        .setCancelText("No")
                        .show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the session timer when the screen returns and, below, on every user touch or
        // key event.
        alertHelper.resetSessionTimer(getApplicationContext());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        alertHelper.resetSessionTimer(getApplicationContext());
    }

    /**
     * The network check comes first, then field validation, then the channel check; requestOtp is
     * called only when all three pass. Account and card modes reach the same requestOtp, which
     * chooses the URL from addWithType.
     */
    public void setupSubmitButton(){
        submitButton.setOnClickListener(view -> {
            imm.hideSoftInputFromWindow(mobileInput.getWindowToken(), 0);
            // Captured at submit time so that requestOtp and handleResponse use the value that was
            // actually submitted.
            mobileNumber = mobileInput.getText().toString();
            if (!networkChecker.isNetworkAvailable()) {
                noInternetDialog.show(getSupportFragmentManager(), "internet_bottom");
            }
            else if(validateInputs()){
                if(!isOtpChannelSelected()){
                    showAlert("Please select your OTP channel");
                }
                else if(networkChecker.isNetworkAvailable()){

                    if(isOtpChannelSelected() && addWithType.equals("account_number")){
                        requestOtp();
                    }
                    else if (isOtpChannelSelected()){
                        requestOtp();
                    }else{
                        alertHelper.showAlert(AddAccountCardInputActivity.this, "Attention!", "Please check otp channel or card expiry", false);
                    }
                }else{
                    Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Builds the helpers, sets buttonAction to "1" in preferences and reads the stored token, then
     * binds the form views and attaches the expiry watcher.
     */
    public void initViews(){
        appUtils = new HttpClient();
        cryptoHelper = new CryptoHelper();
        keyExchange = new KeyExchange();
        networkChecker = new ConnectionHelper(AddAccountCardInputActivity.this);
        prefs = new PreferenceStore(AddAccountCardInputActivity.this);

        prefs.putString("buttonAction", "1");
        authToken = prefs.getString("token");
        progressBar = (ProgressBar) findViewById(R.id.progressBar2);
        smsIcon = findViewById(R.id.sms_channel);
        emailIcon = findViewById(R.id.email_channel);
        mobileLayout = findViewById(R.id.input_mobile_no);
        cardNumberLayout = findViewById(R.id.card_number_layout);
        mobileInput = findViewById(R.id.account_add_mobile);
        emailInput = findViewById(R.id.account_add_email);
        expiryInput = findViewById(R.id.account_add_expiry);
        expiryInput.addTextChangedListener(expiryWatcher);
        submitButton = findViewById(R.id.acin_submit_button);
        cardNumberInput = findViewById(R.id.input_account);
        accountInputLayout = findViewById(R.id.card_account_number_input);
        accountInputLayout.setHint(addWith + " Number");

        // Both endpoints share AppConfig.baseUrl; requestOtp picks one of them by mode.
        generateUrl = AppConfig.baseUrl+"skyotp/generate";
        addAccountUrl = AppConfig.baseUrl+"info_pull/add_account";

        // Account mode hides the card layout, caps input at 15 characters and attaches the
        // dash-inserting watcher. Card mode only caps input at 16 and adds no formatting. Because
        // of the null check, a missing mode takes the card branch here.
        if(addWithType != null && addWithType.equals("account_number")){
            cardNumberLayout.setVisibility(View.GONE);
            setMaxLength(cardNumberInput,15);
            cardNumberInput.addTextChangedListener(cardNumberWatcher);
        }
        else{
            setMaxLength(cardNumberInput,16);
        }
    }

    /**
     * Returns true if either channel flag is set and false when neither is.
     */
    public Boolean isOtpChannelSelected(){
        if (smsSelected) {
            return smsSelected;
        }
        else if (emailSelected) {
            return emailSelected;
        }else {
            return false;
        }
    }

    /**
     * Each icon toggles its own channel, and switching one on turns the other off and resets its
     * icon. For example, tapping SMS and then email leaves only email active, with otpChannel set
     * to "email".
     */
    public void setupChannelListeners(){
        smsIcon.setOnClickListener(view -> {
            if (smsSelected) {
                otpChannel = "";
                smsIcon.setImageResource(R.drawable.ic_deactive_sms);
                smsSelected = false;
            }
            else {
                otpChannel = "sms";
                smsIcon.setImageResource(R.drawable.ic_active_sms);
                smsSelected = true;
                if (emailSelected) {
                    emailSelected = false;
                    emailIcon.setImageResource(R.drawable.ic_email);
                }
            }
        });

        emailIcon.setOnClickListener(view -> {
            if (emailSelected) {
                otpChannel = "";
                emailIcon.setImageResource(R.drawable.ic_email);
                emailSelected = false;
            }
            else {
                otpChannel = "email";
                emailIcon.setImageResource(R.drawable.ic_email_active);
                emailSelected = true;
                if (smsSelected) {
                    smsSelected = false;
                    smsIcon.setImageResource(R.drawable.ic_deactive_sms);
                }
            }
        });
    }

    /**
     * Formats account numbers as four characters, a dash, then the rest. Calling setText inside
     * these callbacks fires the watcher again, but each rewrite already contains a dash, so the
     * nested call changes nothing.
     */
    private final TextWatcher cardNumberWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = cardNumberInput.getText().toString();

            // Typing the fourth character (start 3) gives "1234", which becomes "1234-". Deleting
            // the dash from "1234-" has start 4, so the dash is not put straight back.
            if (str.length() == 4 && start != 4) {
                if (!str.contains("-")) {
                    cardNumberInput.setText(str + "-");
                    cardNumberInput.setSelection(cardNumberInput.getText().length());
                }
            }

            // Covers text that reaches five characters without a dash; for example, "12345"
            // becomes "1234-5".
            if(str.length() == 5){
                if(!str.contains("-")){
                    char cahr = str.charAt(4);
                    String newString = str.substring(0,4) + "-" + cahr;
                    cardNumberInput.setText(newString);
                    cardNumberInput.setSelection(cardNumberInput.getText().length());
                }
            }

            // Shows a warning only; validateInputs enforces the same rule again on submit.
            if(str.length() == 15 && str.charAt(4)!= '-') {
                Toast.makeText(AddAccountCardInputActivity.this, "Enter valid account number", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Handles a 14-character entry with no dash, such as a pasted "12345678901234", by
            // inserting the dash to give the 15-character "1234-5678901234".
            if (s.toString().length() == 14 && !s.toString().contains("-")) {
                String st = s.toString().substring(0, 4) + "-" + s.toString().substring(4, s.toString().length());
                cardNumberInput.setText(st);
                cardNumberInput.setSelection(cardNumberInput.getText().length());
            }
        }
    };

    /**
     * Formats the expiry as MM-YY by adding a dash after the month.
     */
    private final TextWatcher expiryWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String str = expiryInput.getText().toString();

            // The before == 0 test limits this branch to insertions, so deleting back to two
            // characters doesn't add the dash again. An out-of-range month such as "13" still gets
            // its dash ("13-") but is flagged with an error, and return skips the setError(null)
            // at the end. The nested onTextChanged fired by setText clears the error, which is why
            // setError is called after setText here.
            if (str.length() == 2 && before == 0) {
                if (Integer.parseInt(str) > 12 || Integer.parseInt(str) < 1) {

                    str += "-";
                    expiryInput.setText(str);
                    expiryInput.setSelection(str.length());
                    expiryInput.setError("Enter a valid date: MM-YY");
                    return;

                } else {

                    str += "-";
                    expiryInput.setText(str);
                    expiryInput.setSelection(str.length());
                }

            } else if (str.length() == 3 && !str.contains("-")) {

                // Three characters with no dash, such as "123", are rewritten as "12-3".
                str = str.substring(0, 2) + "-" + str.substring(2);
                expiryInput.setText(str);
                expiryInput.setSelection(str.length());

            }

            // Reached on every other edit, so a valid change clears an error left by an earlier
            // bad month.
            expiryInput.setError(null);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Shown while a request is in flight; every callback path of requestOtp hides both again.
     */
    private void showProgressBar(){
        progressBar.setVisibility(View.VISIBLE);
        loadingIcon.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar(){
        progressBar.setVisibility(View.INVISIBLE);
        loadingIcon.setVisibility(View.INVISIBLE);
    }

    public void showAlert(String details) {
        String title = getString(R.string.transaction_failed);
        alertHelper.showAlert(this, title, details, false);
    }

    /**
     * Takes the decrypted JSON text. Account mode reads the "add_account" array and card mode
     * reads the "generate" array. Each element overwrites the fields set by the previous one, so
     * the last element decides the outcome. A success stores the OTP id, the OTP value and a new
     * token; a failure stores the reason and the warning.
     */
    void handleResponse(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray jsonArray;
            if(addWithType.equals("account_number")){
                jsonArray = json.getJSONArray("add_account");
            }
            else{
                jsonArray = json.getJSONArray("generate");
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                isSuccess = jsonObject.getString("ISSUCCESS");
                if (isSuccess.equals("Y")) {
                    otpId = jsonObject.getString("otp_id");
                    otpValue = jsonObject.getString("otp_value");
                    sessionToken = jsonObject.getString("TOKEN");

                    prefs.putString("token", sessionToken);
                } else {
                    errorReason = jsonObject.getString("REASON");
                    warningMessage = jsonObject.getString("WARNING");
                    // The stored token is replaced on failure too, except for these three reason
                    // codes, which lead to the Logout redirect further down.
                    if (!errorReason.equals("C0001") && !errorReason.equals("C0006") && !errorReason.equals("C0007")) {
                        sessionToken = jsonObject.getString("TOKEN");

                        prefs.putString("token", sessionToken);
                    }

                }
            }
            // Reached only when parsing finished without throwing; any JSON error, including a
            // missing key, goes to the catch instead.
            errorState = "";

        } catch (Exception e) {
            errorState = "Exception";
        }

        // An exception, any unlisted failure reason, and the three listed reasons all clear the
        // session cache and redirect to EBLSKYActivity. Only the listed reasons show the server's
        // warning text with a Logout button.
        if (errorState.equals("Exception")) {

            sessionManager.clearAll();
            alertHelper.showAlertAndRedirect(
                    AddAccountCardInputActivity.this,
                    getResources().getString(R.string.transaction_failed),
                    getResources().getString(R.string.transaction_error),
                    "OK",
                    false,
                    EBLSKYActivity.class);
        } else if (isSuccess.equals("Y")) {

            // Carries the mode and the OTP details. Card mode also passes the card number, the
            // reordered expiry and the mobile number with its prefix already stripped.
            Intent intent = new Intent(getApplicationContext(), AddAccountCardOTPActivity.class);
            intent.putExtra("addWith", addWith);
            intent.putExtra("addWithDes", addWithType);
            intent.putExtra("otpId", otpId);
            intent.putExtra("otpChannel", otpChannel);
            intent.putExtra("otpValue", otpValue);

            if(!addWithType.equals("account_number")){
                intent.putExtra("card", cardNumberInput.getText().toString());
                intent.putExtra("expiry", expiryDate);
                intent.putExtra("mobile", mobileNumber);
                intent.putExtra("headertext","OTP for Card Add");
            }else{
                intent.putExtra("headertext","OTP for Account Add");
            }

            startActivity(intent);

        } else if (errorReason.equals("C0001") || errorReason.equals("C0006") || errorReason.equals("C0007")) {

            sessionManager.clearAll();
            alertHelper.showAlertAndRedirect(
                    AddAccountCardInputActivity.this,
                    getString(R.string.transaction_failed),
                    warningMessage,
                    "Logout",
                    false,
                    EBLSKYActivity.class);
        } else {
            sessionManager.clearAll();
            alertHelper.showAlertAndRedirect(
                    AddAccountCardInputActivity.this,
                    getResources().getString(R.string.transaction_failed),
                    getResources().getString(R.string.transaction_error),
                    "OK",
                    false,
                    EBLSKYActivity.class);
        }
    }

    /**
     * Sets buttonAction to "0" while the request runs; both callbacks and the outer catch set it
     * back to "1". The URL and the mode-specific parameters are chosen from addWithType.
     */
    void requestOtp() {
        showProgressBar();
        prefs.putString("buttonAction", "0");
        // An expiry of "05-27" splits to ["05", "27"] and becomes "27-05". In account mode the
        // field is empty, so split yields one element and expiryDate becomes "".
        String[] date = expiryInput.getText().toString().split("-");
        expiryDate = date.length > 1 ? date[1] + "-" + date[0] : "";

        List headerList = new ArrayList<>(20);
        // The header list carries the sky id from the first cached account and the stored device
        // identifier. It is encrypted separately from the parameter list.
        headerList.add(new BasicNameValuePair("ebl_sky_id_out",
                (((AccountDetails) accountList.get(0)).getEblSkyId())));
        headerList.add(new BasicNameValuePair("imei_no_out",
                prefs.getString("identifier")));

        List paramsList = new ArrayList<>(20);
        paramsList.add(new BasicNameValuePair("ebl_sky_id",
                (((AccountDetails) accountList.get(0)).getEblSkyId())));
        paramsList.add(new BasicNameValuePair("sky_id", prefs.getString("sky_id")));
        paramsList.add(new BasicNameValuePair("otp_channel", otpChannel));
        paramsList.add(new BasicNameValuePair("token", (prefs.getString("token"))));
        paramsList.add(new BasicNameValuePair("imei_no",
                prefs.getString("identifier")));
        // Removes a leading prefix, so "+8801234567890" and "8801234567890" both become
        // "01234567890".
        if (mobileNumber.startsWith("+88")) {
            mobileNumber = mobileNumber.substring(3);
        } else if (mobileNumber.startsWith("88")) {
            mobileNumber = mobileNumber.substring(2);
        }
        paramsList.add(new BasicNameValuePair("mobile_number", mobileNumber));
        // The email is lowercased before it is sent.
        paramsList.add(new BasicNameValuePair("email", emailInput.getText().toString().toLowerCase()));
        if(addWithType.equals("account_number")){
            requestUrl = addAccountUrl;
            paramsList.add(new BasicNameValuePair("account_number", cardNumberInput.getText().toString()));
        }
        else{
            requestUrl= generateUrl;
            paramsList.add(new BasicNameValuePair("card_number", cardNumberInput.getText().toString()));
            paramsList.add(new BasicNameValuePair("card_type", addWithType));
            paramsList.add(new BasicNameValuePair("expiry", expiryDate));
            paramsList.add(new BasicNameValuePair("otpType", "card_add"));
        }


        try {
            //Header params encryption
            IvParameterSpec headerIv = cryptoHelper.generateIv();
            String headerIvText = cryptoHelper.getEncodedIv();
            String encryptedHeader = cryptoHelper.encryptParams(headerList, AppConfig.apiKey, headerIv);

            IvParameterSpec paramsIv = cryptoHelper.generateIv();
            String paramsIvText = cryptoHelper.getEncodedIv();

            // Derives the key from the stored "dh_a_value" and "dh_b_value" preferences together
            // with AppConfig.keyBlob. onResponse decrypts the reply with this same key.
            String dhPrivateKey = prefs.getString("dh_a_value");
            String dhPublicKey = prefs.getString("dh_b_value");
            dhSharedKey = keyExchange.computeSharedKey(AppConfig.keyBlob, dhPublicKey, dhPrivateKey);
            String encryptedParams = cryptoHelper.encryptParams(paramsList, dhSharedKey, paramsIv);

            // requestUrl was set to the account or card endpoint above. The call runs
            // asynchronously, so its callbacks run after requestOtp has returned.
            Call<GeneralResponseBody> call = apiService.getData(requestUrl,encryptedParams, encryptedHeader, paramsIvText, headerIvText);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable e) {
                    hideProgressBar();
                    prefs.putString("buttonAction", "1");
                    e.getMessage();
                    alertHelper.showAlert(AddAccountCardInputActivity.this,"Attention!",
                            "Please Try Again Later", false);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    hideProgressBar();
                    prefs.putString("buttonAction", "1");
                    try {
                        // The body holds the ciphertext and its IV. A null body or a failed
                        // decryption lands in the catch, which shows a retry alert instead of
                        // redirecting.
                        String ciphertext = ((GeneralResponseBody) response.body()).getResponse();
                        String iv = ((GeneralResponseBody) response.body()).getIv();
                        IvParameterSpec iv_param = cryptoHelper.ivFromString(iv);
                        String decrypted = cryptoHelper.decrypt(ciphertext, dhSharedKey, iv_param);
                        handleResponse(decrypted);
                    } catch (Exception e) {
                        alertHelper.showAlert(AddAccountCardInputActivity.this,"Failed!",
                                "Please Try Again Later", false);
                        e.toString();
                    }

                }
            });
        } catch (Exception e) {
            // A failure while building or encrypting the request clears the session cache and
            // redirects the user, like a server-side error.
            hideProgressBar();
            prefs.putString("buttonAction", "1");
            sessionManager.clearAll();
            alertHelper.showAlertAndRedirect(
                    AddAccountCardInputActivity.this,
                    getResources().getString(R.string.transaction_failed),
                    getResources().getString(R.string.transaction_error),
                    "OK",
                    false,
                    EBLSKYActivity.class);
        }
    }
}
