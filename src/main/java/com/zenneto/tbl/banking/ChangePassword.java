package com.zenneto.tbl.banking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.R;
import com.zenneto.tbl.Network.ApiService;
import com.zenneto.tbl.Network.GeneralResponseBody;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.spec.IvParameterSpec;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import app.auth.AppDataCache;
import app.auth.ConnectionHelper;
import app.auth.DialogHelper;
import app.auth.RetrofitProvider;
import app.config.AppConfig;
import app.config.ReceiptFragment;
import crypto.CryptoHelper;
import crypto.KeyExchange;
import data.AccountDetails;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import storage.PreferenceStore;

/**
 * Change password: the old, new and confirmed password to the server (info_pull/change_password), then the user logs
 * in again. Opened by the login for a first-time, reset or expired password (extras firstTime = "firstTime",
 * expiry = "1" / "2") and from the settings tab (firstTime = "", goMyNrbc = 1).
 */
public class ChangePassword extends AppCompatActivity {

    EditText oldPasswordField, newPasswordField, confirmPasswordField;
    ProgressBar progressBar;
    PreferenceStore prefs;
    ConnectionHelper networkChecker;
    DialogHelper alertHelper = new DialogHelper();
    CryptoHelper cryptoHelper = new CryptoHelper();
    String changeUrl, sharedKey;
    boolean fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        prefs = new PreferenceStore(this);
        networkChecker = new ConnectionHelper(this);
        changeUrl = AppConfig.baseUrl + "info_pull/change_password";
        fromLogin = "firstTime".equals(getIntent().getStringExtra("firstTime"));

        ((TextView) findViewById(R.id.toolbar_name)).setText("Change Password");
        TextView notice = findViewById(R.id.change_password_notice);
        if ("1".equals(getIntent().getStringExtra("expiry"))) {
            notice.setText("Your password has expired. Please set a new password.");
        } else if (fromLogin) {
            notice.setText("Please set a new password to continue.");
        } else {
            notice.setVisibility(View.GONE);
        }
        oldPasswordField = findViewById(R.id.old_password);
        newPasswordField = findViewById(R.id.new_password);
        confirmPasswordField = findViewById(R.id.confirm_password);
        progressBar = findViewById(R.id.progress_bar_main);
        ((ImageView) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((Button) findViewById(R.id.change_password_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    void submit() {
        String oldPassword = oldPasswordField.getText().toString();
        String newPassword = newPasswordField.getText().toString();
        if (!networkChecker.isNetworkAvailable()) {
            new ReceiptFragment().show(getSupportFragmentManager(), "internet_bottom");
        } else if (oldPassword.isEmpty() || newPassword.isEmpty()) {
            alertHelper.showAlert(this, "Attention!", "Please enter your current and your new password", false);
        } else if (!newPassword.equals(confirmPasswordField.getText().toString())) {
            alertHelper.showAlert(this, "Attention!", "New password and confirm password do not match", false);
        } else {
            sendChange(oldPassword, newPassword);
        }
    }

    void sendChange(String oldPassword, String newPassword) {
        ArrayList entries = AppDataCache.getInstance().getAccountEntries();
        if (entries.isEmpty()) {
            showSessionEnded(getString(R.string.session_expire));
            return;
        }
        AccountDetails user = (AccountDetails) entries.get(0);
        List<BasicNameValuePair> outer = new ArrayList<>();
        outer.add(new BasicNameValuePair("ebl_sky_id_out", user.getEblSkyId()));
        outer.add(new BasicNameValuePair("imei_no_out", prefs.getString("identifier")));
        List<BasicNameValuePair> inner = new ArrayList<>();
        inner.add(new BasicNameValuePair("ebl_sky_id", user.getEblSkyId()));
        inner.add(new BasicNameValuePair("sky_id", user.getSkyId()));
        inner.add(new BasicNameValuePair("token", prefs.getString("token")));
        inner.add(new BasicNameValuePair("imei_no", prefs.getString("identifier")));
        inner.add(new BasicNameValuePair("old_password", oldPassword));
        inner.add(new BasicNameValuePair("new_password", newPassword));
        inner.add(new BasicNameValuePair("confirm_password", confirmPasswordField.getText().toString()));
        try {
            IvParameterSpec outerIv = cryptoHelper.generateIv();
            String outerIvText = cryptoHelper.getEncodedIv();
            String outerData = cryptoHelper.encryptParams(outer, AppConfig.apiKey, outerIv);
            IvParameterSpec innerIv = cryptoHelper.generateIv();
            String innerIvText = cryptoHelper.getEncodedIv();
            sharedKey = new KeyExchange().computeSharedKey(AppConfig.keyBlob, prefs.getString("dh_b_value"), prefs.getString("dh_a_value"));
            String innerData = cryptoHelper.encryptParams(inner, sharedKey, innerIv);
            showProgress(true);
            ApiService apiService = RetrofitProvider.getRetrofit(this).create(ApiService.class);
            apiService.getData(changeUrl, innerData, outerData, innerIvText, outerIvText).enqueue(new Callback<GeneralResponseBody>() {
                @Override
                public void onResponse(Call<GeneralResponseBody> call, Response<GeneralResponseBody> response) {
                    showProgress(false);
                    try {
                        GeneralResponseBody body = response.body();
                        handleAnswer(cryptoHelper.decrypt(body.getResponse(), sharedKey, cryptoHelper.ivFromString(body.getIv())));
                    } catch (Exception e) {
                        alertHelper.showAlert(ChangePassword.this, "Failed!", "Please Try Again Later", false);
                    }
                }

                @Override
                public void onFailure(Call<GeneralResponseBody> call, Throwable t) {
                    showProgress(false);
                    alertHelper.showAlert(ChangePassword.this, "Attention!", "Please Try Again Later", false);
                }
            });
        } catch (Exception e) {
            alertHelper.showAlert(this, "Failed!", "Please Try Again Later", false);
        }
    }

    void handleAnswer(String answer) throws Exception {
        JSONObject item = new JSONObject(answer).getJSONArray("change_password").getJSONObject(0);
        prefs.putString("token", item.optString("TOKEN"));
        if (item.getString("ISSUCCESS").equals("Y")) {
            AppDataCache.getInstance().clearAll();
            alertHelper.showAlertAndRedirect(this, "Success!!!",
                    "Your password has been changed. Please log in with your new password.", "OK", true, EBLSKYActivity.class);
        } else {
            String reason = item.getString("REASON");
            if (reason.equals("C0001") || reason.equals("C0006") || reason.equals("C0007")) {
                showSessionEnded(item.getString("WARNING"));
            } else {
                alertHelper.showAlert(this, "Attention!", item.getString("WARNING"), false);
            }
        }
    }

    void showSessionEnded(String message) {
        AppDataCache.getInstance().clearAll();
        alertHelper.showAlertAndRedirect(this, getString(R.string.failed), message, "OK", false, EBLSKYActivity.class);
    }

    void openLogin() {
        Intent login = new Intent(this, EBLSKYActivity.class);
        login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(login);
        finish();
    }

    void showProgress(boolean show) {
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        prefs.putString("buttonAction", show ? "0" : "1");
    }

    /** From the login the user has not finished logging in: back leaves for the login screen. */
    @Override
    public void onBackPressed() {
        if (fromLogin) {
            AppDataCache.getInstance().clearAll();
            openLogin();
        } else {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        alertHelper.resetSessionTimer(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        alertHelper.resetSessionTimer(this);
    }
}
