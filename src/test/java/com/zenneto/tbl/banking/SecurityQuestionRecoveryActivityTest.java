package com.zenneto.tbl.banking;

import static com.zenneto.tbl.banking.register.Screens.alert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.zenneto.tbl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The recovery form's checks, and the mobile number, account and channel that it hands back to its caller. */
@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionRecoveryActivityTest {

    @Test
    public void theFormChecksAndHandsBackItsAnswers() {
        SecurityQuestionRecoveryActivity recovery = Robolectric.buildActivity(SecurityQuestionRecoveryActivity.class).setup().get();
        recovery.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select Account Or Card Option", alert());
        recovery.findViewById(R.id.account_check_box).performClick();
        ((EditText) recovery.findViewById(R.id.input_mobile)).setText("+880151100000");
        ((EditText) recovery.findViewById(R.id.input_acc_no)).setText("30310000333333");
        recovery.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please fill out all the fields", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recovery).getResultIntent());

        ((EditText) recovery.findViewById(R.id.input_mobile)).setText("+8801511000003");
        recovery.findViewById(R.id.btn_submit).performClick();
        Intent result = shadowOf(recovery).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(recovery).getResultCode());
        assertEquals("01511000003", result.getStringExtra("mobileNumber"));
        assertEquals("3031-0000333333", result.getStringExtra("accNo"));
        assertEquals("account", result.getStringExtra("recoveryChannel"));
    }
}
