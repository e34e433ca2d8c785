/*
 * Runs the screen where a signed-in user replaces their security question and answer, or asks for
 * the current question to be sent to them. On creation it reads the cached account list, shows the
 * current question from preferences, and starts a background thread that downloads the question
 * list and fills the spinner on the main thread. Submitting encrypts an outer parameter list with
 * the app key and a body list with a key derived from stored exchange values, sends both through
 * Retrofit, decrypts the reply with that same derived key and passes it to handleUpdateResponse.
 * That method either adds a result fragment or clears the session and opens EBLSKYActivity with
 * login extras. The fields selectedQuestion, sharedKey, questionChanged, message and dialogTitle
 * carry state from one step to the next, and updateResultFragment and finishToHome are public so
 * other code can drive the result display and the exit.
 */
package com.zenneto.tbl.banking;

import app.config.AppConfig;

import app.config.ReceiptFragment;

import data.AccountDetails;
import data.DeviceCodeProvider;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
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
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.R;
import com.zenneto.tbl.Network.ApiService;
import com.zenneto.tbl.Network.GeneralResponseBody;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import crypto.CryptoHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.auth.ConnectionHelper;
import app.auth.RetrofitProvider;
import app.auth.AppDataCache;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import adapters2.StringSpinnerAdapter;

import ui.PaymentResultFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ChangeSecurityQuestionActivity extends AppCompatActivity {

    TextView titleView;
    private EditText oldAnswerField,questionField, answerField;
    private Spinner questionSpinner;
    /**
     * Raw list of question strings built by QuestionLoader on its background thread and read by
     * the spinner listener by position, so its order must match the array given to the spinner
     * adapter.
     */
    private ArrayList questions;
    private String warning, defaultQuestion;
    String message, dialogTitle;
    TextView recoveryLink;
    private final Handler mainHandler = new Handler();
    Button submitButton;
    LinearLayout formLayout,contentLayout;
    DialogHelper alertHelper = new DialogHelper();
    /**
     * validationResult is written by both QuestionLoader and handleUpdateResponse, and an empty
     * string means the last parse succeeded. sharedKey keeps the derived key from submitAnswer so
     * the response callback decrypts with the same key that encrypted the body.
     */
    private String updateUrl,selectedQuestion,passwordPolicyUrl,reason,resetFlag,validationResult,successStatus,sharedKey;
    /**
     * Replaced in onCreate by the cached account entries; submitAnswer reads only element 0.
     */
    ArrayList userList = new ArrayList<AccountDetails>();
    private ProgressBar progressBar;
    private ImageView loadingIcon;
    crypto.KeyExchange keyExchange;
    InputStream inputStream;
    CryptoHelper cryptoHelper;
    storage.PreferenceStore preferences;
    AppDataCache session;
    HttpClient urlConnector;
    ReceiptFragment internetDialog;
    InputMethodManager inputMethodManager;
    ApiService apiService;
    /**
     * Set only by handleUpdateResponse; it picks the style of the result fragment and decides
     * whether onBackPressed and finishToHome clear the cache before leaving.
     */
    boolean questionChanged=false;
    ConnectionHelper networkChecker;
    CardView cardView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created up front so both click handlers can show it as a bottom sheet when there is no
        // network.
        internetDialog = new ReceiptFragment();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_security);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        Retrofit retrofit = RetrofitProvider.getRetrofit(ChangeSecurityQuestionActivity.this);
        apiService = retrofit.create(ApiService.class);

        loadingIcon = findViewById(R.id.loading_icon);
        progressBar = findViewById(R.id.progress_bar_main);
        networkChecker = new ConnectionHelper(this);
        cryptoHelper=new CryptoHelper();
        urlConnector=new HttpClient();
        preferences =new storage.PreferenceStore(ChangeSecurityQuestionActivity.this);
        // buttonAction is set to "0" while the loader or a request is running and back to "1" when
        // it ends.
        preferences.putString("buttonAction","1");
        session= AppDataCache.getInstance();
        userList = session.getAccountEntries();
        keyExchange=new crypto.KeyExchange();

        formLayout = findViewById(R.id.changeSecurityLayout);
        // With no cached account the cache is cleared and an alert redirects to EBLSKYActivity,
        // but onCreate does not return here, so the views, listeners and loader are still set up.
        if(userList.isEmpty()) {
            session.clearAll();
            alertHelper.showAlertAndRedirect(ChangeSecurityQuestionActivity.this,
                    getResources().getString(R.string.something_wrong),
                    getResources().getString(R.string.failed_login_msg),
                    "OK", false, EBLSKYActivity.class);
        }

        /*
         * Hide the form layout when coming from login
         * */
        if (getIntent().getBooleanExtra("fromLogin", true)) {
            // The default for a missing fromLogin extra is true, so the form is also hidden when
            // the extra was never passed.
            formLayout.setVisibility(View.GONE);
        }

        contentLayout=findViewById(R.id.content_container);
        cardView=findViewById(R.id.cardView);

        /*
         * Flag set when the security question was reset
         * */

        resetFlag = getIntent().getStringExtra("isSecurityQuestionReset");

        // Response is read by QuestionLoader; updateUrl is the endpoint submitAnswer posts to.
        passwordPolicyUrl = AppConfig.baseUrl + "api_validation/appsUserPasswordPolicy?vg_code=VG001";
        updateUrl =AppConfig.baseUrl +"info_pull/update_security_question";

        /*.Controls binding*/
        oldAnswerField = findViewById(R.id.old_answ);
        questionField = findViewById(R.id.question);
        // Removing the key listener keeps the current question readable but not editable.
        questionField.setKeyListener(null);
        String question = preferences.getString("securityQuestion");
        questionField.setText(question);

        answerField = findViewById(R.id.answ);
        questionSpinner = findViewById(R.id.spin_change);
        recoveryLink = findViewById(R.id.forgotAnswer);
        submitButton = findViewById(R.id.access_fund_txf);

        titleView = (TextView) findViewById(R.id.toolbar_name);
        titleView.setText("Change Security Question");
        ImageView securityQuestionBack=(ImageView) findViewById(R.id.back_button) ;
        securityQuestionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        // The back arrow only acts when the reset extra equals "1", and the null
                        // check comes first so a missing extra cannot throw; in every other case
                        // the tap does nothing, and onBackPressed then picks the destination.
                        if (resetFlag != null && ChangeSecurityQuestionActivity.this.resetFlag.equals("1")) {
                            onBackPressed();
                        } } });

        /*
         * Get Questions from the AppsUserPasswordPolicy
         * as a JSON object*/
        Thread valThread = new Thread(new QuestionLoader());
        // The download blocks on network I/O, so it runs on its own thread and every view change
        // goes back through mainHandler.
        valThread.start();

        /*
         * Get the Question selected by the user */
        this.questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int pos, long rowID) {
                // Relies on the adapter array having been built from questions in the same order;
                // until a selection is reported, selectedQuestion stays null.
                selectedQuestion = (String) questions.get(pos);
            }
            @Override
            public void onNothingSelected(AdapterView arg0) {}
        });

        /*
        * When user clicks on forgot the security question*/
        this.recoveryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recovery dialog is offered only when a network is available; otherwise the
                // bottom sheet is shown.
                if (!networkChecker.isNetworkAvailable()) {
                    ChangeSecurityQuestionActivity.this.internetDialog.show(ChangeSecurityQuestionActivity.this.getSupportFragmentManager(), "internet_bottom");
                } else {
                    final SweetAlertDialog alertDialog=new SweetAlertDialog(ChangeSecurityQuestionActivity.this,
                        SweetAlertDialog.WARNING_TYPE).setTitleText("Attention!")
                                .setContentText("Do you want to send your security question on your recovery email address?")
                                .setConfirmText("Confirm")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        sweetAlertDialog.dismiss();
                                        Intent callRecovery = new Intent(getBaseContext(),SecurityQuestionRecoveryActivity.class);
                                        // Request code 7 is the one onActivityResult matches, and
                                        // the extras returned by the recovery screen feed
                                        // recoverSecurityQuestion.
                                        ChangeSecurityQuestionActivity.this.startActivityForResult(callRecovery,7);
                                    }
                                }).setCancelText("Not now!")
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismissWithAnimation();
                                        sweetAlertDialog.dismiss();
                                    }
                                });
                        alertDialog.show();
                    }
                }
            });

        /*
        * When user clicks on the Update Security Question */
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The keyboard is hidden before any outcome so the alert or sheet that follows is
                // not covered.
                inputMethodManager.hideSoftInputFromWindow(answerField.getWindowToken(), 0);
                if (!networkChecker.isNetworkAvailable()) {
                    ChangeSecurityQuestionActivity.this.internetDialog.show(ChangeSecurityQuestionActivity.this.getSupportFragmentManager(), "internet_bottom");
                } else if (answerField.getText().toString().length() > 0) {
                    // Only the new answer is required to be non-empty here; the old answer and the
                    // selected question are sent as they are.
                    submitAnswer();
                } else {
                    alertHelper.showAlert(ChangeSecurityQuestionActivity.this, getString(R.string.something_wrong),"Please Provide new security answer", false);
                }
            }
        });

    }

    /**
     * Downloads the policy JSON, builds the question list and then posts one runnable that either
     * shows an error and finishes the screen or fills the spinner.
     */
    private class QuestionLoader implements Runnable {
        @Override
        public void run() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    loadingIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            });
            // Written from the background thread; the final runnable sets it back to "1" on the
            // main thread.
            preferences.putString("buttonAction","0");

            try {
                
                URL privilegeUrl = new URL(passwordPolicyUrl);
                inputStream = urlConnector.openStream(getBaseContext(), privilegeUrl);
                // The body is decoded as ISO-8859-1 and its lines are joined with no separator
                // before parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);

                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                inputStream.close();
                String json = sb.toString();
                // Expects an object holding a "validation" array whose entries each carry a
                // "securityQuestion" array of strings.
                JSONArray jArr = new JSONObject(json).getJSONArray("validation");

                for (int i = 0; i < jArr.length(); i++) {
                    JSONObject jObject = jArr.getJSONObject(i);
                    // optJSONArray returns null when the key is absent, so the length call below
                    // then throws and the generic catch records "Exception".
                    JSONArray jArray = jObject.optJSONArray("securityQuestion");
                    // The list is recreated for each validation entry, so with several entries
                    // only the last one's questions are kept.
                    questions = new ArrayList();
                    for (int j = 0; j < jArray.length(); j++) {
                        String formatedString = jArray.getString(j);
                        // Only the text before the first carriage return is kept; a value such as
                        // "Q?\rnote" becomes "Q?", and a value with no carriage return is kept
                        // whole.
                        String[] questionArr = formatedString.split("\r");
                        questions.add(questionArr[0]);
                    }
                    // An empty inner array makes get(0) throw, which lands in the generic catch as
                    // "Exception".
                    defaultQuestion = (String) questions.get(0);
                }

                 // Empty string marks success for the check run later on the main thread.
                 validationResult = "";
            } catch (JSONException ex) {
                // The runnable below tests only for "Exception", so a JSON error falls through to
                // the empty-list check: if the list was never created the same error alert
                // appears, and if it was partly filled the spinner shows what was read.
                validationResult = "JSONException";
            } catch (Exception ex) {
                validationResult = "Exception";
            }

            // Posted because views may only be touched on the main thread; it also restores
            // buttonAction.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    preferences.putString("buttonAction", "1");
                    loadingIcon.setVisibility(View.GONE);

                    /*
                    * If any exception occurs in the above part, it shows error Message*/
                    if (validationResult.equals("Exception")) {
                        new SweetAlertDialog(ChangeSecurityQuestionActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.something_wrong))
                                .setContentText(getString(R.string.failed_login_msg))
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        ChangeSecurityQuestionActivity.this.finish();
                                    }
                                }).show();
                    }  else if (questions == null || questions.size() < 1) {
                        // questions is still null when parsing failed before any entry was read or
                        // when the validation array was empty.
                        new SweetAlertDialog(ChangeSecurityQuestionActivity.this, SweetAlertDialog.WARNING_TYPE)
                                .setTitleText(getString(R.string.something_wrong))
                                .setContentText(getString(R.string.failed_login_msg))
                                .setConfirmText("OK")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        ChangeSecurityQuestionActivity.this.finish();
                                    }
                                })
                                .show();
                    } else {
                        String securityQuestionSpinnerArray[] = new String[questions.size()];
                        // The cast is sound because the list holds only the strings added in the
                        // parse loop.
                        securityQuestionSpinnerArray = (String[]) questions.toArray(securityQuestionSpinnerArray);

                        /*
                        * Show questions to the spinner
                        * */
                        questionSpinner.setAdapter(new StringSpinnerAdapter(ChangeSecurityQuestionActivity.this, R.layout.layout_spinner,
                                securityQuestionSpinnerArray, questionSpinner));

                    }
                }
            });
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the recovery request code with RESULT_OK proceeds, and the three extras are passed
        // on as they arrived.
        if (requestCode == 7 && resultCode == RESULT_OK) {
            recoverSecurityQuestion(data.getStringExtra("mobileNumber"), data.getStringExtra("accNo"), data.getStringExtra("recoveryChannel"));
        }
    }

    /*
     * Sends the security question to the recovery e-mail address, for the details the recovery form handed back */
    void recoverSecurityQuestion(String mobileNumber, String accountNumber, String recoveryChannel) {
        // Unlike submitAnswer, this request uses only the app key; no derived key is involved.
        loadingIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        preferences.putString("buttonAction", "0");
        List<BasicNameValuePair> data = new ArrayList<>(20);
        // The device code and a fixed OS code are sent with the details from the recovery screen.
        data.add(new BasicNameValuePair("g_code", new DeviceCodeProvider(this).getDeviceCode()));
        data.add(new BasicNameValuePair("os_code", "01"));
        data.add(new BasicNameValuePair("mobile_number", mobileNumber));
        data.add(new BasicNameValuePair("account_number", accountNumber));
        data.add(new BasicNameValuePair("recovery_channel", recoveryChannel));
        try {
            IvParameterSpec ivSpec = cryptoHelper.generateIv();
            // The encoded IV is read right after generateIv and sent next to the ciphertext so the
            // server can decrypt it.
            String iv = cryptoHelper.getEncodedIv();
            String encrypted = cryptoHelper.encryptParams(data, AppConfig.apiKey, ivSpec);
            // The enqueued call returns at once; both callbacks hide the progress views and
            // restore buttonAction before showing anything.
            apiService.getOuterData(AppConfig.baseUrl + "login/recover_security_question", encrypted, iv).enqueue(new Callback<GeneralResponseBody>() {
                @Override
                public void onResponse(Call<GeneralResponseBody> call, Response<GeneralResponseBody> response) {
                    loadingIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    preferences.putString("buttonAction", "1");
                    try {
                        // On a non-2xx reply Retrofit gives a null body, so this line throws and
                        // the catch shows the generic alert.
                        String result = cryptoHelper.decrypt(response.body().getResponse(), AppConfig.apiKey, cryptoHelper.ivFromString(response.body().getIv()));
                        JSONObject item = new JSONObject(result).getJSONArray("recover_security_question").getJSONObject(0);
                        // The flag is compared as the string "true"; any other value is treated as
                        // failure.
                        boolean sent = item.getString("success").equals("true");
                        // The title follows the flag, while the server's msg is shown as the text
                        // either way.
                        alertHelper.showAlert(ChangeSecurityQuestionActivity.this, sent ? getString(R.string.success) : "System Error", item.getString("msg"), sent);
                    } catch (Exception ex) {
                        alertHelper.showAlert(ChangeSecurityQuestionActivity.this, getString(R.string.something_wrong), getString(R.string.failed_login_msg), false);
                    }
                }

                @Override
                public void onFailure(Call<GeneralResponseBody> call, Throwable t) {
                    loadingIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    preferences.putString("buttonAction", "1");
                    alertHelper.showAlert(ChangeSecurityQuestionActivity.this, "Attention!", "Please Try Again Later", false);
                }
            });
        } catch (Exception e) {
            // Reached only when building or encrypting the request fails, before anything is sent.
            alertHelper.showAlert(ChangeSecurityQuestionActivity.this, getString(R.string.something_wrong), getString(R.string.failed_login_msg), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting the session timer here and on every interaction keeps it from expiring while
        // the user is active.
        alertHelper.resetSessionTimer(getApplicationContext());
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        alertHelper.resetSessionTimer(getApplicationContext());
    }

    @Override
    public void onBackPressed() {
        // Goes home with CLEAR_TOP unless the reset extra is "1" and fromLogin is explicitly
        // false. In that case a changed question clears the cache and restarts at EBLSKYActivity,
        // so the new credentials take effect, and an unchanged one simply finishes.
        if ((resetFlag == null || !resetFlag.equals("1")) || getIntent().getBooleanExtra("fromLogin", true)) {
            Intent goToHome = new Intent(getBaseContext(), EBLSKYActivity.class);
            goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goToHome);
            finish();
        } else if (questionChanged) {
            AppDataCache.getInstance().clearAll();
            startActivity(new Intent(this, EBLSKYActivity.class));
            finish();
        } else {
            finish();
        }
    }
    /**
     * Builds an outer list with the user id and device identifier and a body list with the token,
     * the chosen question and both answers, encrypts each one and posts them to updateUrl.
     */
    void submitAnswer(){
        /*
         * Display Progressbar and id_loading image */
        loadingIcon.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        preferences.putString("buttonAction","0");

        List<BasicNameValuePair> dataOut = new ArrayList<BasicNameValuePair>(20);
        // The outer list is encrypted with the app key and sent as header data, while the body
        // uses the derived key.
        dataOut.add(new BasicNameValuePair("ebl_sky_id_out",((AccountDetails)userList.get(0)).getEblSkyId()));
        dataOut.add(new BasicNameValuePair("imei_no_out",preferences.getString("identifier")));

        List<BasicNameValuePair> data = new ArrayList<>(20);
        // Reads element 0 of userList, so it needs the non-empty account list checked in onCreate.
        data.add(new BasicNameValuePair("ebl_sky_id", ((AccountDetails)userList.get(0)).getEblSkyId()));
        data.add(new BasicNameValuePair("sky_id", ((AccountDetails)userList.get(0)).getSkyId()));
        data.add(new BasicNameValuePair("token", preferences.getString("token")));
        data.add(new BasicNameValuePair("imei_no", preferences.getString("identifier")));
        data.add(new BasicNameValuePair("security_question",selectedQuestion));
        // Both answers are trimmed before sending; a new answer made only of spaces passes the
        // click check and is sent as an empty string.
        data.add(new BasicNameValuePair("security_answer", answerField.getText().toString().trim()));
        data.add(new BasicNameValuePair("old_security_answer",oldAnswerField.getText().toString().trim()));

        try{

            IvParameterSpec ivSpecMain = cryptoHelper.generateIv();
            // Each encoded IV is read straight after its own generateIv call, and this order keeps
            // each text paired with the IV used for its list.
            String mainIvText = cryptoHelper.getEncodedIv();
            String headerData = cryptoHelper.encryptParams(dataOut, AppConfig.apiKey, ivSpecMain);

            IvParameterSpec ivSpecBody=cryptoHelper.generateIv();
            String bodyIvText = cryptoHelper.getEncodedIv();

            // Stored exchange values are combined with AppConfig.keyBlob to derive the body key,
            // which is kept in sharedKey for decrypting the reply.
            String dh_a = preferences.getString("dh_a_value");
            String dh_b = preferences.getString("dh_b_value");


            String serverKey = keyExchange.computeSharedKey(AppConfig.keyBlob, dh_b, dh_a);
            sharedKey=serverKey;
            String ebl_encrypedData = cryptoHelper.encryptParams(data, serverKey, ivSpecBody);

            // Argument order is body ciphertext, header ciphertext, body IV text, then header IV
            // text.
            Call<GeneralResponseBody> call = apiService.getData(ChangeSecurityQuestionActivity.this.updateUrl,ebl_encrypedData, headerData, bodyIvText, mainIvText);

            call.enqueue(new Callback<GeneralResponseBody>() {
                @Override
                public void onFailure(Call<GeneralResponseBody> call, Throwable t) {
                    loadingIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    preferences.putString("buttonAction","1");
                    t.getMessage();
                    alertHelper.showAlert(ChangeSecurityQuestionActivity.this, "Attention!", "Please Try Again Later", false);
                }

                @Override
                public void onResponse(Call<GeneralResponseBody> call, Response<GeneralResponseBody> response) {
                    loadingIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    preferences.putString("buttonAction","1");
                    // A non-2xx status skips decryption and shows the generic alert.
                    if (response.isSuccessful()) {
                        try {
                            String encryptedData = response.body().getResponse();
                            String ivVal = response.body().getIv();
                            IvParameterSpec iv = cryptoHelper.ivFromString(ivVal);
                            // The reply is decrypted with the derived key, not the app key used
                            // for the header.
                            String decryptedString = cryptoHelper.decrypt(encryptedData, sharedKey, iv);
                            handleUpdateResponse(decryptedString);

                        }catch (Exception ex){
                            alertHelper.showAlert(ChangeSecurityQuestionActivity.this, "Failed!", "Please Try Again Later", false);
                            ex.toString();
                        }
                    } else {
                        alertHelper.showAlert(ChangeSecurityQuestionActivity.this, getString(R.string.something_wrong), getString(R.string.failed_login_msg), false);

                    }
                }
            });

        }catch (Exception e){

            alertHelper.showAlert(ChangeSecurityQuestionActivity.this, getString(R.string.something_wrong),getString(R.string.failed_login_msg),false);
        }

    }


    /**
     * Parses the update_security_question array; successStatus, reason and warning are overwritten
     * on each pass, so the last entry decides the outcome. The token is stored on success and on
     * failures whose reason is not one of the three listed codes.
     */
    void handleUpdateResponse(String response) {
        JSONObject json;
        try {
            json = new JSONObject(response);

            JSONArray jArr = json.getJSONArray("update_security_question");

            for (int i = 0; i < jArr.length(); i++) {
                json = jArr.getJSONObject(i);
                successStatus = json.getString("ISSUCCESS");

                if (successStatus.equals("Y")) {
                    String token = json.getString("TOKEN");
                    preferences.putString("token", token);
                }else {
                    reason = json.getString("REASON");
                    warning = json.getString("WARNING");

                    // For these three reasons no TOKEN is read or stored.
                    if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")) {


                    } else {
                        String token = json.getString("TOKEN");
                        preferences.putString("token", token);
                    }

                }
            }

            // Empty string marks a successful parse; any parse error sets "Exception".
            validationResult = "";
        } catch (final Exception ex) {
            validationResult = "Exception";
        }
        // Outcomes are tested in order: parse failure, success "Y", the three listed reasons, then
        // every other failure.
        if (validationResult.equals("Exception")) {
            alertHelper.showAlert(ChangeSecurityQuestionActivity.this,getString(R.string.something_wrong),getString(R.string.failed_login_msg),false);

        } else if (successStatus.equals("Y")) {
            // Marks the change so the fragment shows success and leaving the screen clears the
            // cache.
            questionChanged=true;
            message="Security Question Changed Successfully";
            dialogTitle="Success!!!";
            addResultFragment();


        }else if(reason.equals("C0007")||reason.equals("C0006")||reason.equals("C0001")){
            // The three listed reasons clear the session, toast the server warning and open
            // EBLSKYActivity with loginModule "01", finishing this screen.
            session.clearAll();
            Toast.makeText(getBaseContext(), warning,Toast.LENGTH_LONG).show();
            Bundle bundle = new Bundle();
            bundle.putString("loginModule", "01");
            Intent loginIntent = new Intent(getBaseContext(), EBLSKYActivity.class);
            loginIntent.putExtras(bundle);
            startActivity(loginIntent);
            finish();

        }else {
            // Any other failure shows the server WARNING text in the result fragment.
            questionChanged=false;
            dialogTitle="Failed!!!";
            message=warning;
            addResultFragment();


        }


    }
    /**
     * Adds PaymentResultFragment only when the container is empty, so a second result adds no
     * second fragment; commitAllowingStateLoss lets the commit go through even when the reply
     * arrives after the state was saved.
     */
    void addResultFragment(){
        fragmentManager = getSupportFragmentManager();
        contentFragment = fragmentManager.findFragmentById(R.id.fragmentContainer);

        if (contentFragment == null) {
            // Create a new Fragment to be placed in the activity layout
            contentFragment = new PaymentResultFragment();
            // Add the fragment to the fragmentContainer layout
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, contentFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Hides the form, card and content views, then passes questionChanged, message and dialogTitle
     * to the fragment; contentFragment must already have been set by addResultFragment.
     */
    public void updateResultFragment(){
        cardView.setVisibility(View.GONE);
        formLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        ((PaymentResultFragment)contentFragment).showResultWithTitle(questionChanged,message,dialogTitle);

    }

    /**
     * Set by addResultFragment and read by updateResultFragment.
     */
    private Fragment contentFragment;
    private FragmentManager fragmentManager;

    /**
     * Follows the same rules as onBackPressed without the reset-extra test: fromLogin, which
     * defaults to true, goes home with CLEAR_TOP; otherwise a changed question clears the cache
     * and restarts at EBLSKYActivity, and an unchanged one just finishes.
     */
    public void finishToHome(){
        if (getIntent().getBooleanExtra("fromLogin", true)) {
            Intent goToHome = new Intent(getBaseContext(), EBLSKYActivity.class);
            goToHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(goToHome);
            finish();
        } else if (questionChanged) {
            AppDataCache.getInstance().clearAll();
            startActivity(new Intent(this, EBLSKYActivity.class));
            finish();
        } else {
            finish();
        }
    }
}
