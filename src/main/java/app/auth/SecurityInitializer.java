package app.auth;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/** Guards a screen that takes secrets (account, card, answers): its window is kept out of screenshots and recents. */
public class SecurityInitializer {

    public static void initialize(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
