package com.zenneto.tbl.fingerprint;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;
import java.util.List;

import app.auth.AppDataCache;
import app.auth.DialogHelper;
import app.config.AppConfig;
import biometric.BiometricHelper;
import data.AccountDetails;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import storage.PreferenceStore;
import ui.PaymentResultFragment;

/**
 * One-touch (fingerprint) login on or off, from the settings tab. Started with biometric_register_remove_extra = 0
 * it removes this device's registration, else it registers one: info_pull/biometric_registration gives the id
 * that the login sends (kept where biometric.BiometricHelper reads it, with the user's id where the login's fingerprint
 * key exchange reads it, "userId"). The outcome shows in a ui.PaymentResultFragment.
 */
public class FingerprintActivity extends AppCompatActivity {

    int mode;
    View formLayout;
    ProgressBar progressBar;
    PaymentResultFragment resultFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        mode = getIntent().getIntExtra("biometric_register_remove_extra", 1);
        formLayout = findViewById(R.id.form_layout);
        progressBar = findViewById(R.id.progressBar);
        ((TextView) findViewById(R.id.message)).setText(mode == 0
                ? "Disable one touch login on this device?" : "Enable one touch login with your fingerprint on this device?");
        Button confirm = findViewById(R.id.confirm);
        confirm.setText(mode == 0 ? "Disable" : "Enable");
        confirm.setOnClickListener(v -> sendRegistration());
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
    }

    void sendRegistration() {
        List params = new ArrayList();
        params.add(new BasicNameValuePair("biometric_status", mode == 0 ? "0" : "1"));
        new EfPostReqWithUserCredRetrofit(this, "").PostForReqData(AppConfig.baseUrl + "info_pull/biometric_registration", params,
                new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getResponse(String response) {
                        try {
                            new PreferenceStore(FingerprintActivity.this).putString(BiometricHelper.KEY,
                                    mode == 0 ? "" : new JSONObject(response).getString("biometricId"));
                            new PreferenceStore(FingerprintActivity.this).putString("userId",
                                    ((AccountDetails) AppDataCache.getInstance().getAccountEntries().get(0)).getEblSkyId());
                        } catch (Exception e) {
                            new DialogHelper().showAlert(FingerprintActivity.this, "Attention!", "Error in data. Try again later.", false);
                            return;
                        }
                        formLayout.setVisibility(View.GONE);
                        resultFragment = new PaymentResultFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.result_container, resultFragment).commitAllowingStateLoss();
                    }

                    @Override
                    public void getErrorResponse(String warning, String reason) {
                        new DialogHelper().showAlert(FingerprintActivity.this, "Attention!", warning, false);
                    }

                    @Override
                    public void showProgressbar() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void hideProgressbar() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void needToLogOut() {
                        startActivity(new Intent(FingerprintActivity.this, EBLSKYActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                        finish();
                    }
                });
    }

    /** Called by the result panel once its views exist. */
    public void hideViewsAndNotify() {
        formLayout.setVisibility(View.GONE);
        resultFragment.showBiometricStatus(mode == 0 ? 0 : 1);
    }

    /** The result panel's button: back to the main screen. */
    public void navigateToMain() {
        startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }
}
