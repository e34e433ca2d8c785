package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import storage.PreferenceStore;

/*
 * Part of the stand-in bank (stubs/server, see BankServer).
 * The README's start command: the stub bank server, then the app from its launcher activity under Robolectric (its
 * host here). It passes the splash, logs in with the seeded customer rahim01 on his registered device and reaches the
 * main screen, printing each screen reached and its visible texts. Run it with
 *     mvn -B -q test -Dtest=Launch -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BankServer server = BankServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // the device as its user left it: the phone permission granted, registered with the bank as rahim01's
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PreferenceStore prefs = new PreferenceStore(app);
        prefs.putString("identifier", "device-rahim-01");
        prefs.putInt("identifierFlag", 1);
        // what Firebase's FirebaseInitProvider does when the app starts on a device (Robolectric starts no providers)
        FirebaseApp.initializeApp(app);
        System.out.println("Stub bank server at " + server.baseUrl());

        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int step = 0; next != null && step < 5; step++) {
            String name = next.getComponent().getClassName();
            System.out.println();
            System.out.println("== Screen: " + name);
            Class<? extends Activity> screen = Class.forName(name).asSubclass(Activity.class);
            Activity activity;
            try {
                activity = Robolectric.buildActivity(screen, next).setup().get();
            } catch (RuntimeException e) {
                System.out.println("   (could not start: " + e + ")");
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
            printTexts(activity.getWindow().getDecorView());
            if (name.endsWith(".EBLSKYActivity")) {
                ((EditText) activity.findViewById(com.zenneto.tbl.R.id.user_id)).setText("rahim01");
                ((EditText) activity.findViewById(com.zenneto.tbl.R.id.password)).setText("Dhaka@2026");
                System.out.println("   -> logging in as rahim01");
                activity.findViewById(com.zenneto.tbl.R.id.email_sign_in_button).performClick();
            } else if (name.endsWith(".MainActivity")) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    System.out.println("   Dialog:");
                    printTexts(dialog.getWindow().getDecorView());
                }
                return;
            }
            next = waitForNextScreen(activity);
        }
    }

    static Intent waitForNextScreen(Activity activity) throws InterruptedException {
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 1000; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                System.out.println("   Dialog:");
                printTexts(dialog.getWindow().getDecorView());
                return null;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("   (no next screen)");
        return null;
    }

    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() == null ? "" : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("   " + shown.replace("\n", " / "));
            }
        } else if (view.getContentDescription() != null) {
            System.out.println("   (" + view.getContentDescription() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
