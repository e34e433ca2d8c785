package auth;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

/** One fingerprint scan: starts the sensor, tells its listener the outcome, and can be cancelled. */
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

    public interface Listener {
        void onAuthenticated();

        void onScanMessage(CharSequence message);
    }

    private final Listener listener;
    private CancellationSignal cancellationSignal;

    public FingerprintCallback(Listener listener) {
        this.listener = listener;
    }

    public void start(FingerprintManager fingerprintManager) {
        cancellationSignal = new CancellationSignal();
        fingerprintManager.authenticate(null, cancellationSignal, 0, this, null);
    }

    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        cancellationSignal = null;
        listener.onAuthenticated();
    }

    @Override
    public void onAuthenticationFailed() {
        listener.onScanMessage("Fingerprint not recognized. Please try again.");
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
        listener.onScanMessage(helpString);
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        listener.onScanMessage(errString);
    }
}
