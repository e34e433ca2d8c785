package com.zenneto.tbl.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.auth.AppDataCache;

/** Change password against the stub bank server, opened from the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /** The settings tab's row opens the screen. */
    static ChangePassword open(TransferFixture fixture) throws Exception {
        Intent intent = TransferFixture.setting(fixture.main, "Password Change");
        return Robolectric.buildActivity(ChangePassword.class, intent).setup().get();
    }

    /** Types the three passwords, submits and waits for the alert that answers. */
    static Dialog submit(ChangePassword screen, String oldPassword, String newPassword, String confirm) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        ((EditText) screen.findViewById(R.id.old_password)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.new_password)).setText(newPassword);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(confirm);
        screen.findViewById(R.id.change_password_button).performClick();
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    @Test
    public void newPasswordIsSetOnTheServerAndTheUserLogsInAgain() throws Exception {
        TransferFixture fixture = new TransferFixture();
        ChangePassword screen = open(fixture);
        Dialog done = submit(screen, BankSession.PASSWORD, "Sylhet@2027", "Sylhet@2027");
        assertEquals("Your password has been changed. Please log in with your new password.", text(done));
        assertEquals("Sylhet@2027", fixture.bank().server.bank().customer(BankSession.USER).getString("password"));
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());

        done.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(com.zenneto.tbl.offline.homeandothers.EBLSKYActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mismatchIsCaughtOnTheDeviceAndAWrongOldPasswordByTheServer() throws Exception {
        TransferFixture fixture = new TransferFixture();
        ChangePassword screen = open(fixture);
        assertEquals("New password and confirm password do not match", text(submit(screen, BankSession.PASSWORD, "Sylhet@2027", "Sylhet@2028")));
        assertEquals("Your current password is not correct.", text(submit(screen, "wrong", "Sylhet@2027", "Sylhet@2027")));
        assertEquals(BankSession.PASSWORD, fixture.bank().server.bank().customer(BankSession.USER).getString("password"));
    }
}
