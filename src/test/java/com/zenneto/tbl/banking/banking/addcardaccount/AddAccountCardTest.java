package com.zenneto.tbl.banking.banking.addcardaccount;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.AccountCardListTest;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

/** Adding an account by its number, mobile and e-mail, confirmed by the OTP the bank sends; the form's checks. */
@RunWith(RobolectricTestRunner.class)
public class AddAccountCardTest {

    static AddAccountCardInputActivity form(String addWith, String addWithDes) {
        return Robolectric.buildActivity(AddAccountCardInputActivity.class,
                new Intent().putExtra("addWith", addWith).putExtra("addWithDes", addWithDes)).setup().get();
    }

    static void fill(AddAccountCardInputActivity form, String mobile, String number) {
        ((EditText) form.findViewById(R.id.account_add_mobile)).setText(mobile);
        ((EditText) form.findViewById(R.id.account_add_email)).setText("rahim@example.com");
        ((EditText) form.findViewById(R.id.input_account)).setText(number);
        form.findViewById(R.id.sms_channel).performClick();
        form.findViewById(R.id.acin_submit_button).performClick();
    }

    /** The account form sent; the OTP screen opened as the form opens it. */
    static AddAccountCardOTPActivity otpScreen() throws Exception {
        AddAccountCardInputActivity form = form("Account Number", "account_number");
        fill(form, "01711000001", "10110000777777");
        assertEquals("1011-0000777777", ((EditText) form.findViewById(R.id.input_account)).getText().toString());
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals("OTP for Account Add", next.getStringExtra("headertext"));
        return Robolectric.buildActivity(AddAccountCardOTPActivity.class, next).setup().get();
    }

    static String submit(AddAccountCardOTPActivity screen, String otp) throws Exception {
        ((EditText) screen.findViewById(R.id.confirm_edit_textbox)).setText(otp);
        screen.findViewById(R.id.button_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    @Test
    public void anAccountAddedWithTheBanksOtpIsListed() throws Exception {
        BankSession bank = AccountCardListTest.logIn();
        AddAccountCardOTPActivity screen = otpScreen();
        String otpId = screen.getIntent().getStringExtra("otpId");
        assertEquals("Account added successfully.", submit(screen, bank.server.bank().lastOtp(otpId)));
        assertEquals("rahim01", bank.server.bank().find("accounts", "accNo", "10110000777777").get(0).optString("userId"));
        java.util.List<?> records = app.auth.AppDataCache.getInstance().getAccountRecords();
        assertEquals(4, records.size());
        assertTrue(records.stream().anyMatch(item -> ((data.AccountItem) item).getAccountNumber().equals("10110000777777")));
    }

    @Test
    public void aWrongOtpIsRefusedAndNothingIsAdded() throws Exception {
        BankSession bank = AccountCardListTest.logIn();
        AddAccountCardOTPActivity screen = otpScreen();
        String otpId = screen.getIntent().getStringExtra("otpId"), first = bank.server.bank().lastOtp(otpId);
        assertEquals("The OTP is not correct.", submit(screen, "000000"));
        assertEquals("", bank.server.bank().find("accounts", "accNo", "10110000777777").get(0).optString("userId"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181)); // once the OTP has expired it is sent again
        screen.findViewById(R.id.resendTextView).performClick();
        waitFor(() -> !first.equals(bank.server.bank().lastOtp(otpId)));
    }

    @Test
    public void theFormChecksMobileAndCardExpiryAndTheBankChecksTheHolder() throws Exception {
        AccountCardListTest.logIn();
        fill(form("Account Number", "account_number"), "0171100", "10110000777777");
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());

        fill(form("Credit Card", "card_add"), "01711000001", "5333000012341234");
        assertEquals("Please insert valid card expiry month", ShadowToast.getTextOfLatestToast());

        AddAccountCardInputActivity someoneElses = form("Account Number", "account_number");
        fill(someoneElses, "01811000002", "10110000777777");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText() != null);
        assertNull(shadowOf(someoneElses).getNextStartedActivity());
    }
}
