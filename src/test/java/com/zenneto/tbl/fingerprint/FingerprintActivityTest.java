package com.zenneto.tbl.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.TransferFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import biometric.BiometricHelper;

/** One-touch login registered and removed on the stub bank server from the settings tab, and kept where the login reads it. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintActivityTest {

    static View confirm(FingerprintActivity screen) throws Exception {
        screen.findViewById(R.id.confirm).performClick();
        for (int i = 0; i < 500 && (screen.resultFragment == null || screen.resultFragment.getView() == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen.resultFragment.getView();
    }

    @Test
    public void registrationIsStoredForTheLoginAndRemovedAgain() throws Exception {
        ShadowFingerprintManager fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        TransferFixture fixture = new TransferFixture();
        BankSession bank = fixture.bank();
        FingerprintActivity screen = Robolectric.buildActivity(FingerprintActivity.class,
                TransferFixture.setting(fixture.main, "Biometric Registration")).setup().get();
        View result = confirm(screen);
        assertEquals("One touch login successfully enabled!", ((TextView) result.findViewById(R.id.title)).getText().toString());
        String id = BiometricHelper.getBiometricId(screen);
        assertEquals(bank.server.bank().customer(BankSession.USER).getString("biometricId"), id);
        result.findViewById(R.id.button).performClick();
        Intent back = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.zenneto.tbl.MainActivityScreen.MainActivity", back.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        Intent remove = TransferFixture.setting(main, "Disable Biometric Registration");
        FingerprintActivity off = Robolectric.buildActivity(FingerprintActivity.class, remove).setup().get();
        assertEquals("One touch login successfully disabled!", ((TextView) confirm(off).findViewById(R.id.title)).getText().toString());
        assertNull(BiometricHelper.getBiometricId(off));
        assertEquals("", bank.server.bank().customer(BankSession.USER).getString("biometricId"));
    }
}
