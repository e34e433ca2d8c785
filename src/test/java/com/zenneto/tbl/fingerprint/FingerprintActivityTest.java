package com.zenneto.tbl.fingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import biometric.BiometricHelper;

/** One-touch login registered and removed on the stub bank server, and kept where the login reads it. */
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
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        FingerprintActivity screen = Robolectric.buildActivity(FingerprintActivity.class).setup().get();
        View result = confirm(screen);
        assertEquals("One touch login successfully enabled!", ((TextView) result.findViewById(R.id.title)).getText().toString());
        String id = BiometricHelper.getBiometricId(screen);
        assertEquals(bank.server.bank().customer(BankSession.USER).getString("biometricId"), id);
        result.findViewById(R.id.button).performClick();
        assertEquals("com.zenneto.tbl.MainActivityScreen.MainActivity", shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        Intent remove = new Intent().setClassName("com.zenneto.tbl", FingerprintActivity.class.getName())
                .putExtra("biometric_register_remove_extra", 0);
        FingerprintActivity off = Robolectric.buildActivity(FingerprintActivity.class, remove).setup().get();
        assertEquals("One touch login successfully disabled!", ((TextView) confirm(off).findViewById(R.id.title)).getText().toString());
        assertNull(BiometricHelper.getBiometricId(off));
        assertEquals("", bank.server.bank().customer(BankSession.USER).getString("biometricId"));
    }
}
