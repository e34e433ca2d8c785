package device;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

/** Whether this device can log in by fingerprint: a sensor, and at least one fingerprint enrolled. */
public class DeviceSupport {

    public static boolean isFingerprintSupported(Context context) {
        FingerprintManager fingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }
}
