package messaging;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Sets up Firebase for push messages (the FCM token, the topics) from the app's Firebase settings
 * (res/values/google_services.xml). Without Google Play services its token requests fail, and the callers' own
 * handling of a failed task runs.
 */
public class PushRegistrar {

    public static void register(Context context) {
        FirebaseApp.initializeApp(context);
    }
}
