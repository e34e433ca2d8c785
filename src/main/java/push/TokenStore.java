package push;

import android.content.Context;

import storage.PreferenceStore;

/** The device's push (FCM) token: saved when Firebase hands out a new one, read by the login that sends it. */
public class TokenStore {

    static final String KEY = "fcm_token";

    public static void saveToken(Context context, String token) {
        new PreferenceStore(context).putString(KEY, token);
    }

    public static String loadToken(Context context) {
        return new PreferenceStore(context).getString(KEY);
    }
}
