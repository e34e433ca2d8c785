package com.zenneto.tbl.banking.register;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** For the registration, device and security-question tests: screens started from intents, waits, Play services. */
public class Screens {

    /** The screen that the given screen started, itself started (and waited for). */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
        shadowOf(from).getNextStartedActivity();
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the alert shown last ("" when none is). */
    public static String alert() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                ? ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText() : "";
    }

    /**
     * Makes Google Play services (and the Play Store) present on the device, signed with the certificate that the
     * served play-services library itself checks for, so that GoogleApiAvailability finds them as on a phone.
     */
    public static void installPlayServices() throws Exception {
        Field certificates = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certificates.setAccessible(true);
        Object first = Array.get(certificates.get(null), 0);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(first));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{signature};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            info.applicationInfo.enabled = true;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }
}
