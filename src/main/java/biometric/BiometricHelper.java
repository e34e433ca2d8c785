package biometric;

import android.content.Context;

import storage.PreferenceStore;

/** The fingerprint login registered on this device: the id the bank gave it (sent at login), or null. */
public class BiometricHelper {

    public static final String KEY = "biometricId";

    public static String getBiometricId(Context context) {
        String id = new PreferenceStore(context).getString(KEY);
        return id.isEmpty() ? null : id;
    }
}
