package helper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import auth.FingerprintCallback;
import auth.OperatorSheet;

/**
 * The login screen's fingerprint prompt: scans with EBLSKYActivity.fingerprintManager and, on a match, logs in as
 * the registered user (fingerprintMode 2) through the login screen's own key exchange and login.
 */
public class FingerprintFragment extends Fragment implements FingerprintCallback.Listener {

    TextView statusText;
    FingerprintCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fingerprint, container, false);
        statusText = view.findViewById(R.id.fingerprint_status);
        view.findViewById(R.id.fingerprint_cancel).setOnClickListener(v -> {
            ((OperatorSheet) requireActivity()).cancelFingerprintPrompt();
            close();
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        resetScanner();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callback != null) {
            callback.cancel();
        }
    }

    /** Starts the scan afresh. */
    public void resetScanner() {
        if (callback != null) {
            callback.cancel();
        }
        statusText.setText("Touch the fingerprint sensor");
        callback = new FingerprintCallback(this);
        ((EBLSKYActivity) requireActivity()).fingerprintCallback = callback;
        callback.start(EBLSKYActivity.fingerprintManager);
    }

    @Override
    public void onAuthenticated() {
        EBLSKYActivity host = (EBLSKYActivity) requireActivity();
        close();
        EBLSKYActivity.fingerprintMode = 2;
        host.onLoginRetry();
    }

    @Override
    public void onScanMessage(CharSequence message) {
        statusText.setText(message);
    }

    void close() {
        getParentFragmentManager().beginTransaction().remove(this).commit();
    }
}
