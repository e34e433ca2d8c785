package playservices;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;

/** Whether Google Play services (which push messages need) is on the device, and the dialog that offers to get it. */
public class PlayServicesUtil {

    /** 0 when it is there and up to date, else the reason (ConnectionResult's codes). */
    public static int getAvailability(Context context) {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context);
    }

    public static boolean isUserRecoverable(int code) {
        return GoogleApiAvailabilityLight.getInstance().isUserResolvableError(code);
    }

    /** Says what is wrong; its button opens the store's page (the resolution), answered in onActivityResult(requestCode). */
    public static Dialog getErrorDialog(int code, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage("This app needs Google Play services (" + GoogleApiAvailabilityLight.getInstance().getErrorString(code) + ").")
                .setPositiveButton("Get Google Play services", (dialog, which) -> activity.startActivityForResult(
                        GoogleApiAvailabilityLight.getInstance().getErrorResolutionIntent(activity, code, "d"), requestCode))
                .setNegativeButton("Cancel", null)
                .create();
    }
}
