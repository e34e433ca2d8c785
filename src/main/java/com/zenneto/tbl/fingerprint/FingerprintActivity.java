package com.zenneto.tbl.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.EfPostReqWithUserCredRetrofit;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import app.auth.AppDataCache;
import app.auth.DialogHelper;
import app.config.AppConfig;
import auth.FingerprintCallback;
import biometric.BiometricHelper;
import data.AccountDetails;
import storage.PreferenceStore;
import ui.PaymentResultFragment;

/**
 * Fingerprint login for the logged-in user (the settings tab): registers this device's fingerprint login with the
 * bank after a scan, or with extra biometric_register_remove_extra = 0 removes it; the result panel
 * (ui.PaymentResultFragment) then says which, and its button leads back to the main screen.
 */
public class FingerprintActivity extends AppCompatActivity implements FingerprintCallback.Listener {

    TextView statusText;
    Button actionButton;
    View form;
    FingerprintCallback callback;
    PaymentResultFragment resultFragment;
    PreferenceStore prefs;
    DialogHelper dialogHelper = new DialogHelper();
    int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint);
        prefs = new PreferenceStore(this);
        mode = getIntent().getIntExtra("biometric_register_remove_extra", 1);
        form = findViewById(R.id.fingerprint_form);
        statusText = findViewById(R.id.fingerprint_status);
        actionButton = findViewById(R.id.fingerprint_action);
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
        if (mode == 0) {
            ((TextView) findViewById(R.id.toolbar_name)).setText("Disable Biometric Registration");
            statusText.setText("Fingerprint login will no longer work on this device.");
            actionButton.setOnClickListener(v -> send("biometric/remove"));
        } else {
            ((TextView) findViewById(R.id.toolbar_name)).setText("Biometric Registration");
            statusText.setText("Touch the fingerprint sensor");
            actionButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        dialogHelper.resetSessionTimer(this);
        if (mode != 0 && resultFragment == null) {
            callback = new FingerprintCallback(this);
            callback.start((FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (callback != null) {
            callback.cancel();
        }
    }

    @Override
    public void onAuthenticated() {
        send("biometric/register");
    }

    @Override
    public void onScanMessage(CharSequence message) {
        statusText.setText(message);
    }

    void send(String path) {
        new EfPostReqWithUserCredRetrofit(this, "").PostForReqData(AppConfig.baseUrl + path, new ArrayList<>(),
                new EfPostReqWithUserCredRetrofit.EfPostResponse() {
                    @Override
                    public void getResponse(String response) {
                        try {
                            prefs.putString(BiometricHelper.KEY, mode == 0 ? "" : new JSONObject(response).getString("biometricId"));
                        } catch (JSONException e) {
                            dialogHelper.showAlert(FingerprintActivity.this, "Attention!", "Please Try Again Later", false);
                            return;
                        }
                        if (mode != 0) {
                            // the fingerprint login's key exchange names this user
                            prefs.putString("userId", ((AccountDetails) AppDataCache.getInstance().getAccountEntries().get(0)).getEblSkyId());
                        }
                        resultFragment = new PaymentResultFragment();
                        getSupportFragmentManager().beginTransaction().replace(R.id.fingerprint_result, resultFragment).commit();
                    }

                    @Override
                    public void getErrorResponse(String warning, String reason) {
                        dialogHelper.showAlert(FingerprintActivity.this, "Attention!", warning, false);
                    }

                    @Override
                    public void showProgressbar() {
                        actionButton.setEnabled(false);
                    }

                    @Override
                    public void hideProgressbar() {
                        actionButton.setEnabled(true);
                    }

                    @Override
                    public void needToLogOut() {
                        dialogHelper.showAlertAndRedirect(FingerprintActivity.this, getString(R.string.failed),
                                getString(R.string.session_expire), "OK", false, EBLSKYActivity.class);
                    }
                });
    }

    /** Called by the result panel once its views are made: the form gives way to the result. */
    public void hideViewsAndNotify() {
        form.setVisibility(View.GONE);
        resultFragment.showBiometricStatus(mode == 0 ? 0 : 1);
    }

    /** The result panel's button. */
    public void navigateToMain() {
        startActivity(new Intent(this, MainActivity.class).putExtra("fromIntent", 5)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        finish();
    }
}
