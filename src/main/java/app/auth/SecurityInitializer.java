package app.auth;

import android.app.Activity;
import android.view.WindowManager;

/** Guards a screen that shows account data: no screenshots, no preview in the recent apps. */
public class SecurityInitializer {

    public static void initialize(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}
