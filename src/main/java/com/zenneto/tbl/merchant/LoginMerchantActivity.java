/*
 * Runs the merchant login screen: after checking connectivity and non-blank fields, it posts the
 * user ID, password, device identifier, version values and stored FCM token to the merchant login
 * endpoint on a worker thread. On success, merchant details and the auth token are written to
 * PreferenceStore, the shared AppDataCache is refilled with a placeholder entry plus each returned
 * terminal, and the dashboard opens. On failure, an alert shows the server message or a generic
 * error. The worker passes its outcome to the UI-thread runnable through the fields successFlag,
 * loginError and errorMessage.
 */
package com.zenneto.tbl.merchant;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenneto.tbl.R;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.auth.AppDataCache;
import app.auth.Account;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.HttpClient;
import app.config.AppConfig;

import storage.PreferenceStore;
import crypto.CryptoHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class LoginMerchantActivity extends Activity
{

    PreferenceStore preferences;
    DialogHelper alertDialog = new DialogHelper();
    Button loginButton;
    TextView forgotPasswordText;
    EditText userIdInput,passwordInput;
    ImageView backButton,passwordToggle;
    /**
     * Singleton terminal cache read by other screens; only a successful login clears and refills
     * it.
     */
    AppDataCache terminalList;
    ConnectionHelper connectivityChecker = new ConnectionHelper(this);
    /**
     * Built while the activity is constructed on the main thread, so runnables posted from
     * LoginTask run on the UI thread and may touch views.
     */
    private final Handler handler = new Handler();
    CryptoHelper parserHelper = new CryptoHelper();
    HttpClient httpPoster = new HttpClient();
    InputStream responseStream;
    /**
     * Written by the worker thread and read in the posted runnable; successFlag stays null if the
     * request fails before the JSON is parsed.
     */
    String loginUrl, responseBody,successFlag,loginError, errorMessage = "";
    /**
     * false means the toggle treats the password field as masked; each tap flips it.
     */
    Boolean passwordVisible = false;

    /**
     * Completion callback for the token request; a failed task returns early and leaves any
     * previously stored token in place.
     */
    private void saveFcmToken(Task task)
    {
        if(!task.isSuccessful())
            return;
        String token = (String) task.getResult();
        preferences.putString("firebase_Token_for_merchant", token);
    }


    /**
     * The token arrives asynchronously, so a login sent before the callback runs uses whatever
     * token was stored earlier.
     */
    public void initFcmToken()
    {
        FirebaseApp.initializeApp(this);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> this.saveFcmToken(task));
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_merchant);
        preferences = new PreferenceStore(this);
        terminalList = AppDataCache.getInstance();
        userIdInput = findViewById(R.id.usernamef);
        passwordInput = findViewById(R.id.passwordField);
        loginButton = findViewById(R.id.button);
        forgotPasswordText = findViewById(R.id.forgetPass);
        backButton = findViewById(R.id.back_button);
        passwordToggle =  findViewById(R.id.toggle_button);
        initFcmToken();

        // Endpoint is fixed once per screen from the configured base URL.
        loginUrl = AppConfig.baseUrl+"api_merchant_accounts/login";

        loginButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Disabled to stop duplicate submissions; every rejection path re-enables it, and
                // the posted result runnable re-enables it on failure.
                loginButton.setEnabled(false);


                if (!connectivityChecker.isNetworkAvailable())
                {
                    loginButton.setEnabled(true);

                    alertDialog.showAlert(LoginMerchantActivity.this,"Internet Connection Error","Please connect to Internet",false);
                    return;
                }
                if(userIdInput.getText().toString().equals(""))
                {
                    loginButton.setEnabled(true);
                    Toast.makeText(LoginMerchantActivity.this,"Give User ID",Toast.LENGTH_SHORT).show();
                }
                else if (passwordInput.getText().toString().equals(""))
                {
                    loginButton.setEnabled(true);
                    Toast.makeText(LoginMerchantActivity.this,"Give Password",Toast.LENGTH_SHORT).show();
                }

                else if(!userIdInput.getText().toString().equals("")&&!passwordInput.getText().toString().equals(""))
                {
                    // Network I/O runs off the main thread; the result returns through the
                    // handler.
                    Thread thread = new Thread(new LoginTask());
                    thread.start();
                }
            }
        });

        forgotPasswordText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                alertDialog.showAlert(LoginMerchantActivity.this,"Attention!","Please contact with Trust Bank for reset password",false);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        passwordToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                if (passwordVisible) {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_hide_password));
                    passwordVisible = false;
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                    passwordToggle.setImageDrawable(getResources().getDrawable(R.drawable.ic_unhide_password));
                    passwordVisible = true;
                }

                // Keeps the cursor at the end of the text after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());

            }
        });

    }


    /**
     * Posts the login form, parses the JSON reply into preferences and the terminal cache, then
     * reports the outcome on the UI thread.
     */
    private class LoginTask implements Runnable
    {
        @Override
        public void run()
        {
            // buttonAction is "0" while the request is in flight and is set back to "1" in the
            // result runnable.
            handler.post(() -> preferences.putString("buttonAction", "0"));
            try
            {
                List<NameValuePair> postBody = new ArrayList<NameValuePair>(20);

                postBody.add(new BasicNameValuePair("username", userIdInput.getText().toString().trim()));
                postBody.add(new BasicNameValuePair("password", passwordInput.getText().toString()));
                // The same stored identifier is sent under both "imei_no" and "identifier".
                postBody.add(new BasicNameValuePair("imei_no", preferences.getString("identifier")));
                postBody.add(new BasicNameValuePair("v_code", AppConfig.version));
                postBody.add(new BasicNameValuePair("identifier", preferences.getString("identifier")));
                postBody.add(new BasicNameValuePair("g_code", AppConfig.versionTag));
                postBody.add(new BasicNameValuePair("fcm_token", preferences.getString("firebase_Token_for_merchant")));

                URL url = new URL(loginUrl);
                responseStream = httpPoster.postForm(getBaseContext(), url, postBody);
                responseStream.toString();
                // Decodes the body as ISO-8859-1 and joins the lines with no separators, which
                // leaves valid JSON unchanged.
                BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);

                StringBuilder stringBuilder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                    stringBuilder.append(line);
                responseStream.close();
                responseBody = stringBuilder.toString();
                String data = responseBody;
                // A network error, non-JSON body or missing field throws and lands in the catch,
                // which marks the attempt as "Exception".
                JSONObject json = new JSONObject(responseBody);

                // Get the success field
                successFlag = json.getString("success");
                // getString returns "true" whether the server sends a JSON boolean or the string
                // "true".
                if(successFlag.equals("true"))
                {
                    JSONObject data_json = json.getJSONObject("data");
                    preferences.putString("merchantId", data_json.getString("merchantId"));
                    preferences.putString("merchantAccountNo", data_json.getString("merchantAccountNo"));
                    preferences.putString("merchantName", data_json.getString("merchantName"));
                    preferences.putString("merchantAddress", data_json.getString("merchantAddress"));
                    preferences.putString("merchantCategory", data_json.getString("merchantCategory"));
                    final String authToken = json.getString("__token");
                    preferences.putString("auth_token",authToken);
                    final JSONArray accounts = json.getJSONArray("terminals");
                    // The placeholder goes in first, so index 0 is "void_terminal" and terminals
                    // follow in response order; two terminals give three entries. An exception
                    // part-way leaves the earlier preference writes and cache entries in place.
                    terminalList.clearOffers();
                    final Account selectItem = new Account("void_terminal", "------Select Terminal------");
                    terminalList.addOfferItem(selectItem);
                    for (int i = 0; i < accounts.length(); i++)
                    {
                        JSONObject account = accounts.getJSONObject(i);
                        final String terminalId = account.getString("terminalId");
                        final String terminalName = account.getString("terminalName");
                        Account row = new Account(terminalId, terminalName);
                        terminalList.addOfferItem(row);
                    }
                }
                else
                {
                    // Get the error message
                    loginError = json.getString("msg");
                }
                // Reset after a parsed reply so an earlier exception does not carry over into this
                // attempt.
                errorMessage = "";
            }
            catch (Exception exception){errorMessage = "Exception";
            }

            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    preferences.putString("buttonAction", "1");
                    // Checked before successFlag, which is still null if the first attempt failed
                    // before parsing.
                    if(errorMessage.equals("Exception"))
                    {
                        alertDialog.showAlert(LoginMerchantActivity.this, getString(R.string.oops),getString(R.string.something_went_wrong), false);
                        loginButton.setEnabled(true);
                    }
                    else if (successFlag.equals("true"))
                    {
                        // Finishing first removes the login screen from the back stack, so Back
                        // from the dashboard does not return here. The button stays disabled
                        // because the activity is closing.
                        finish();
                        final Intent intent = new Intent(LoginMerchantActivity.this, MerchantDashboardActivity.class);
                        startActivity(intent);
                    }
                    else
                    {
                        // Shows the server's "msg" text for a rejected login and lets the user
                        // retry.
                        alertDialog.showAlert(LoginMerchantActivity.this, "Attention!", loginError, false);
                        loginButton.setEnabled(true);
                    }
                }
            });
        }
    }

}
