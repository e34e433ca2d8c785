package com.zenneto.tbl.banking;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static com.zenneto.tbl.banking.register.Screens.alert;
import static com.zenneto.tbl.banking.register.Screens.next;
import static com.zenneto.tbl.banking.register.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A login from an unknown device: NewDeviceChannelActivity's OTP request, NewDeviceOTPActivity and its result. */
@RunWith(RobolectricTestRunner.class)
public class NewDeviceActivationTest {

    private NewDeviceChannelActivity channel(BankSession bank, String answer) throws Exception {
        bank.prefs.putString("identifier", "device-rahim-02");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDeviceChannelActivity.class)
                .putExtra("ebl_sky_id_out", BankSession.USER).putExtra("gCode", "g-code").putExtra("firebaseRegid", "fcm-token")
                .putExtra("addNewDevicecfId", "1").putExtra("addNewDeviceclientId", "0").putExtra("addNewDeviceprepaidId", "0");
        NewDeviceChannelActivity screen = Robolectric.buildActivity(NewDeviceChannelActivity.class, intent).setup().get();
        Spinner questions = screen.findViewById(R.id.questionOptions);
        waitFor(() -> questions.getAdapter() != null);
        assertTrue(!screen.findViewById(R.id.cb_credit_card).isEnabled());
        questions.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.security_answer_field)).setText(answer);
        screen.findViewById(R.id.cb_account).performClick();
        screen.findViewById(R.id.iv_sms).performClick();
        screen.findViewById(R.id.btn_submit).performClick();
        return screen;
    }

    @Test
    public void theActivatedDeviceCanLogIn() throws Exception {
        BankSession bank = new BankSession();
        assertEquals("1", bank.exchangeKeys(BankSession.USER, "device-rahim-02").getString("NEW_DEVICE"));

        NewDeviceOTPActivity otp = next(channel(bank, "green field"), NewDeviceOTPActivity.class);
        ((EditText) otp.findViewById(R.id.input_otp)).setText(bank.server.bank().lastOtp(otp.getIntent().getStringExtra("otpId")));
        otp.findViewById(R.id.submitButton).performClick();
        waitFor(() -> otp.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null
                && otp.findViewById(R.id.title) != null && text(otp, R.id.title).length() > 0);
        assertEquals("Device Added Successfully.!!", text(otp, R.id.title));

        assertEquals("Y", bank.exchangeKeys(BankSession.USER, "device-rahim-02").getString("ISSUCCESS"));
        assertEquals("Y", bank.logIn(BankSession.USER, BankSession.PASSWORD).getString("ISSUCCESS"));
    }

    @Test
    public void aWrongAnswerOrAnUncheckedSourceIsRefused() throws Exception {
        BankSession bank = new BankSession();
        NewDeviceChannelActivity screen = channel(bank, "Blue Field");
        waitFor(() -> alert().contains("security question or answer"));

        screen.findViewById(R.id.cb_account).performClick(); // unchecked again: no source chosen
        screen.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select account or credit card", alert());
    }
}
