package com.zenneto.tbl.offline.homeandothers;

import static com.zenneto.tbl.Network.BankSession.submitLogin;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.fingerprint.FingerprintActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import app.auth.AppDataCache;
import biometric.BiometricHelper;
import data.AccountDetails;
import storage.PreferenceStore;

/** The login screen against the stub bank server: its checks, the login and where its answer leads, its other ways out. */
@RunWith(RobolectricTestRunner.class)
public class EBLSKYActivityTest {

    BankSession bank;
    Application app = RuntimeEnvironment.getApplication();
    PreferenceStore prefs = new PreferenceStore(app);

    @Before
    public void registeredDevice() throws Exception {
        bank = new BankSession();
        // a device that registered earlier (the seed's device of rahim01)
        bank.onRegisteredDevice(BankSession.DEVICE);
        AppDataCache.getInstance().clearAll();
    }

    static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    @Test
    public void loginOpensTheMainScreenWithTheSessionStored() throws Exception {
        EBLSKYActivity login = submitLogin(BankSession.USER, BankSession.PASSWORD);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals("com.zenneto.tbl.MainActivityScreen.MainActivity", main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("fromIntent", 0));
        AccountDetails user = (AccountDetails) AppDataCache.getInstance().getAccountEntries().get(0);
        assertEquals(BankSession.USER, user.getEblSkyId());
        assertEquals(bank.server.bank().find("accounts", "userId", BankSession.USER).size(), AppDataCache.getInstance().getAccountRecords().size());
        assertEquals(bank.server.bank().session(BankSession.DEVICE).token, prefs.getString("token"));
        assertEquals("all-customers", prefs.getString("notificationGroups"));
        // Play services are missing: the push token task failed and the login went on without a token
        assertEquals("", prefs.getString("fcm_token"));
        assertTrue(login.isFinishing());
        // the key exchange's secret is a wide random number, not one of a hundred small ones
        assertTrue(new java.math.BigInteger(prefs.getString("dh_a_value")).bitLength() > 128);
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() throws Exception {
        submitLogin("", "x");
        assertEquals("Please Try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("User name is required"));
        submitLogin(BankSession.USER, "");
        assertTrue(ShadowToast.showedToast("Password is required"));

        EBLSKYActivity login = submitLogin(BankSession.USER, "wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Invalid user id or password.", dialogText(ShadowDialog.getLatestDialog()));
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());
        assertFalse(login.isFinishing());
    }

    @Test
    public void offlineTheNoConnectionSheetShows() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        EBLSKYActivity login = submitLogin(BankSession.USER, BankSession.PASSWORD);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("internet_bottom"));
    }

    @Test
    public void firstTimePasswordGoesToChangePassword() throws Exception {
        prefs.putString("identifier", "device-karim-01");
        EBLSKYActivity login = submitLogin("karim02", "Chittagong#1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals("com.zenneto.tbl.banking.ChangePassword", next.getComponent().getClassName());
        assertEquals("firstTime", next.getStringExtra("firstTime"));
    }

    @Test
    public void aNewDeviceIsOfferedToAddItselfAndAMissingSecurityQuestionIsAskedFor() throws Exception {
        prefs.putString("identifier", "a-new-phone");
        EBLSKYActivity login = submitLogin(BankSession.USER, BankSession.PASSWORD);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent addDevice = shadowOf(login).getNextStartedActivity();
        assertEquals("com.zenneto.tbl.banking.NewDeviceChannelActivity", addDevice.getComponent().getClassName());
        assertEquals(BankSession.USER, addDevice.getStringExtra("ebl_sky_id_out"));

        prefs.putString("identifier", BankSession.DEVICE);
        bank.server.bank().customer(BankSession.USER).put("securityQuestion", "");
        EBLSKYActivity again = submitLogin(BankSession.USER, BankSession.PASSWORD);
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        Intent question = shadowOf(again).getNextStartedActivity();
        assertEquals("com.zenneto.tbl.banking.ChangeSecurityQuestionActivity", question.getComponent().getClassName());
        assertEquals("1", question.getStringExtra("isSecurityQuestionReset"));

        again.findViewById(R.id.email_sign_in_button).performClick(); // back on the login screen, he logs in again
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(bank.server.bank().find("accounts", "userId", BankSession.USER).size(), AppDataCache.getInstance().getAccountRecords().size());
    }

    @Test
    public void oneTouchLoginEnabledInTheSettingsLogsInAfterALogout() throws Exception {
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp().putExtra("fromIntent", 5)).setup().get();
        RecyclerView menu = main.findViewById(R.id.recycleMenu);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 5000);
        menu.getChildAt(1).performClick(); // Biometric Registration
        FingerprintActivity enable = Robolectric.buildActivity(FingerprintActivity.class, BankSession.nextStarted(main)).setup().get();
        enable.findViewById(R.id.confirm).performClick();
        waitFor(() -> BiometricHelper.getBiometricId(app) != null);
        main.findViewById(R.id.exit_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();

        EBLSKYActivity login = Robolectric.buildActivity(EBLSKYActivity.class, BankSession.nextStarted(main)).setup().get();
        login.findViewById(R.id.btn_fingerprint_auth).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        fingerprints.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), BankSession.nextStarted(login).getComponent().getClassName());
        assertEquals(BankSession.USER, ((AccountDetails) AppDataCache.getInstance().getAccountEntries().get(0)).getEblSkyId());
    }

    @Test
    public void everyOtherWayOutOpensItsScreen() {
        EBLSKYActivity login = Robolectric.buildActivity(EBLSKYActivity.class).setup().get();
        int[] buttons = {R.id.register_account, R.id.forgot_password_button, R.id.img_products, R.id.img_locate_us,
                R.id.img_Partners, R.id.img_contact_us, R.id.img_faq, R.id.img_merchant, R.id.ekyc_link};
        String[] screens = {"banking.register.RegisterChannelActivity", "banking.register.RegisterChannelActivity",
                "offline.products.ProductsCategoryActivity", "offline.googlemap.LocationSelectorActivity",
                "offline.BenefitsPartnersActivity", "offline.contactcenter.ContactEBLActivity",
                "offline.homeandothers.HelpFAQActivity", "merchant.LoginMerchantActivity", null};
        Intent[] opened = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            login.findViewById(buttons[i]).performClick();
            opened[i] = shadowOf(login).getNextStartedActivity();
            if (screens[i] == null) {
                assertEquals("https://ekyc.bank.example/", opened[i].getDataString());
            } else {
                assertEquals("com.zenneto.tbl." + screens[i], opened[i].getComponent().getClassName());
            }
        }
        assertEquals("register", opened[0].getStringExtra("registerOrForgot"));
        assertEquals("forgot", opened[1].getStringExtra("registerOrForgot"));
        assertEquals("product", opened[2].getStringExtra("categoryType"));

        login.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent exit = shadowOf(login).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), exit.getComponent().getClassName());
        assertTrue(exit.getBooleanExtra("EXIT", false));
    }
}
