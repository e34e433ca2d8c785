package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.auth.AppDataCache;

/** The settings tab: each row opens its own screen (with or without a fingerprint sensor), and the logout. */
@RunWith(RobolectricTestRunner.class)
public class TabFifthFragmentTest {

    static MainActivity openTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Intent intent = new Intent().setClassName("com.zenneto.tbl", MainActivity.class.getName()).putExtra("fromIntent", 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the row with this label and returns the screen it started. */
    public static Intent tap(MainActivity main, String label) {
        RecyclerView menu = main.findViewById(R.id.recycleMenu);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 5000);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i).findViewById(R.id.menu_label)).getText().toString().equals(label)) {
                menu.getChildAt(i).performClick();
                return shadowOf(main).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void withoutASensorEachRowStillOpensItsOwnScreen() {
        MainActivity main = openTab();
        assertEquals(7, ((RecyclerView) main.findViewById(R.id.recycleMenu)).getAdapter().getItemCount());
        assertEquals("https://www.bank.example/about-us/", tap(main, "About us").getStringExtra("URL"));
        Intent call = tap(main, "Call Helpline");
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());
        Intent password = tap(main, "Password Change");
        assertEquals("com.zenneto.tbl.banking.ChangePassword", password.getComponent().getClassName());
        assertEquals("2", password.getStringExtra("expiry"));
        assertEquals("com.zenneto.tbl.offline.homeandothers.HelpFAQActivity", tap(main, "Quick Help").getComponent().getClassName());
        Intent question = tap(main, "Security Question Change");
        assertEquals("com.zenneto.tbl.banking.ChangeSecurityQuestionActivity", question.getComponent().getClassName());
        assertEquals("1", question.getStringExtra("isSecurityQuestionReset"));
        assertEquals("https://www.bank.example/", tap(main, "Website").getStringExtra("URL"));
    }

    @Test
    public void withASensorTheRegistrationRowOpensTheFingerprintScreen() {
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        MainActivity main = openTab();
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.recycleMenu)).getAdapter().getItemCount());
        Intent register = tap(main, "Biometric Registration");
        assertEquals("com.zenneto.tbl.fingerprint.FingerprintActivity", register.getComponent().getClassName());
        assertEquals("tel:5550100", tap(main, "Call Helpline").getDataString());
    }

    @Test
    public void syncAndLogoutGoThroughTheServerBackToTheLogin() throws Exception {
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        MainActivity main = openTab();
        assertNotNull(tap(main, "Website"));
        RecyclerView menu = main.findViewById(R.id.recycleMenu);
        menu.getChildAt(5).performClick(); // Sync Account
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == ask; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Dialog synced = ShadowDialog.getLatestDialog();
        assertEquals("Success!!!", ((TextView) synced.findViewById(cn.pedant.SweetAlert.R.id.title_text)).getText().toString());
        synced.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent login = null;
        for (int i = 0; i < 500 && login == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            login = shadowOf(main).getNextStartedActivity();
        }
        assertEquals("com.zenneto.tbl.offline.homeandothers.EBLSKYActivity", login.getComponent().getClassName());
        assertEquals(true, AppDataCache.getInstance().getAccountEntries().isEmpty());
        assertEquals(null, bank.server.bank().session(BankSession.DEVICE));
    }
}
