package app.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import storage.PreferenceStore;

/**
 * The app's alerts (plain, redirecting to a screen, confirming), and the idle-session timer: every logged-in screen
 * resets it from onResume/onUserInteraction, and when it runs out the user is logged out and sent to the login screen.
 */
public class DialogHelper {

    /** A logged-in session ends after this long without the user touching a screen, unless the bank gave its own
     * session time at login (appsSettings.sessionTime, kept as "sessionDuration", in seconds). */
    public static final long SESSION_TIMEOUT_MS = 5 * 60 * 1000;

    private static Handler timerHandler;
    private static Context appContext;
    private static final Runnable sessionTimeout = new Runnable() {
        @Override
        public void run() {
            AppDataCache cache = AppDataCache.getInstance();
            if (cache.getAccountEntries().isEmpty()) {
                return;
            }
            cache.clearAll();
            Toast.makeText(appContext, "Your session has expired. Please log in again.", Toast.LENGTH_LONG).show();
            Intent login = new Intent(appContext, EBLSKYActivity.class);
            login.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            appContext.startActivity(login);
        }
    };

    /** Starts the idle-session timer again from its full length. */
    public void resetSessionTimer(Context context) {
        appContext = context.getApplicationContext();
        if (timerHandler == null || timerHandler.getLooper() != Looper.getMainLooper()) {
            timerHandler = new Handler(Looper.getMainLooper());
        }
        timerHandler.removeCallbacks(sessionTimeout);
        String duration = new PreferenceStore(appContext).getString("sessionDuration");
        timerHandler.postDelayed(sessionTimeout, duration.isEmpty() ? SESSION_TIMEOUT_MS : Long.parseLong(duration) * 1000);
    }

    public void showAlert(Context context, String title, String message, boolean success) {
        showAlertWithButton(context, title, message, "OK", success);
    }

    public void showAlertWithButton(Context context, String title, String message, String buttonText, boolean success) {
        SweetAlertDialog dialog = alert(context, title, message, buttonText, success);
        dialog.show();
    }

    /** An alert whose button opens the given screen as a new task (the login screen when the session is gone). */
    public void showAlertAndRedirect(final Context context, String title, String message, String buttonText,
                                     boolean success, final Class<?> target) {
        SweetAlertDialog dialog = alert(context, title, message, buttonText, success);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                open(context, target);
            }
        });
        dialog.show();
    }

    /** Asks a yes/no question; yes leaves for the given screen, no closes the dialog. */
    public void showConfirm(final Context context, String title, String message, String yesText, String noText,
                            boolean success, final Class<?> target) {
        SweetAlertDialog dialog = alert(context, title, message, yesText, success);
        dialog.setCancelText(noText);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                open(context, target);
            }
        });
        dialog.show();
    }

    private SweetAlertDialog alert(Context context, String title, String message, String buttonText, boolean success) {
        SweetAlertDialog dialog = new SweetAlertDialog(context,
                success ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.WARNING_TYPE)
                .setTitleText(title)
                .setContentText(message)
                .setConfirmText(buttonText);
        dialog.setCancelable(false);
        return dialog;
    }

    private void open(Context context, Class<?> target) {
        Intent intent = new Intent(context, target);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
