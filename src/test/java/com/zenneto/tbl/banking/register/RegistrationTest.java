package com.zenneto.tbl.banking.register;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static com.zenneto.tbl.banking.register.Screens.alert;
import static com.zenneto.tbl.banking.register.Screens.next;
import static com.zenneto.tbl.banking.register.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import datepicker.IdRes;

/** Registration and the forgotten-password reset, from RegisterChannelActivity to RegisterConfirmationActivity. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    private BankSession bank;

    @Before
    public void setUp() throws Exception {
        bank = new BankSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** RegisterChannelActivity's choice, then its form with the questions loaded from the server. */
    private RegisterActivity form(String flow, int option) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterChannelActivity.class).putExtra("registerOrForgot", flow);
        Activity channel = Robolectric.buildActivity(RegisterChannelActivity.class, intent).setup().get();
        channel.findViewById(option).performClick();
        RegisterActivity form = next(channel, RegisterActivity.class);
        Spinner questions = form.findViewById(R.id.questionSpinner);
        waitFor(() -> questions.getAdapter() != null);
        return form;
    }

    private static void fill(RegisterActivity form, String mobile, String email, int field, String number, int question, String answer) {
        ((EditText) form.findViewById(R.id.mobileNumber)).setText(mobile);
        ((EditText) form.findViewById(R.id.emailAddress)).setText(email);
        ((EditText) form.findViewById(field)).setText(number);
        ((Spinner) form.findViewById(R.id.questionSpinner)).setSelection(question);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.answerText)).setText(answer);
        form.findViewById(R.id.smsIcon).performClick();
    }

    /** The OTP typed into RegisterOTPActivity: the one that the server sent for the request (raId or otp_id) unless given. */
    private RegisterOTPActivity enterOtp(RegisterOTPActivity screen, String idExtra, String otp) {
        String id = screen.getIntent().getStringExtra(idExtra);
        ((EditText) screen.findViewById(R.id.pin_otp)).setText(otp != null ? otp : bank.server.bank().lastOtp(id));
        screen.findViewById(R.id.regiter_otp_submit_btn).performClick();
        return screen;
    }

    /** The OTP screen's resend: refused while the OTP is alive, sent again once it has expired. */
    private static void resendAfterExpiry(Activity screen, BooleanSupplier sent) throws Exception {
        screen.findViewById(R.id.tv_resendotp).performClick();
        assertEquals("Please wait until the OTP has been expired.", alert());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals("Otp has been expired", text(screen, R.id.tvTimer));
        screen.findViewById(R.id.tv_resendotp).performClick();
        waitFor(sent);
    }

    @Test
    public void registerByAccountThenLogInAsTheNewUser() throws Exception {
        Screens.installPlayServices();
        bank.prefs.putString("identifier", "device-nasir-01");
        RegisterActivity form = form("register", R.id.account_option);
        assertEquals("Registration By Account", text(form, R.id.headerText));
        fill(form, "+8801611000004", "Nasir@Example.com", R.id.accountNumber, "40410000444444", 0, "Green Field");
        assertEquals("4041-0000444444", text(form, R.id.accountNumber));
        form.findViewById(R.id.submitButton).performClick();

        RegisterOTPActivity otp = next(form, RegisterOTPActivity.class);
        String raId = otp.getIntent().getStringExtra("raId"), first = bank.server.bank().lastOtp(raId);
        resendAfterExpiry(otp, () -> !first.equals(bank.server.bank().lastOtp(raId)));
        RegisterConfirmationActivity done = next(enterOtp(otp, "raId", null), RegisterConfirmationActivity.class);
        assertEquals("Registration Successful", text(done, R.id.screen_title_3));
        String userId = text(done, R.id.confirm_user_id);
        JSONObject customer = bank.server.bank().customer(userId);
        assertEquals("01611000004", customer.getString("mobile1"));
        assertEquals("nasir@example.com", customer.getString("email"));
        assertEquals(userId, bank.prefs.getString("userId"));

        bank.exchangeKeys(userId, "device-nasir-01");
        assertEquals("Y", bank.logIn(userId, customer.getString("password")).getString("ISSUCCESS"));
    }

    @Test
    public void registerByCardWithATypedExpiry() throws Exception {
        Screens.installPlayServices();
        bank.prefs.putString("identifier", "device-rupa-01");
        RegisterActivity form = form("register", R.id.card_option);
        fill(form, "01311000005", "rupa@example.com", R.id.cardNumber, "5222000055555555", 2, "Das");
        ((EditText) form.findViewById(R.id.expiryDate)).append("1");
        form.findViewById(R.id.submitButton).performClick(); // a half-typed expiry is refused
        assertEquals("Please insert valid card expiry month", ShadowToast.getTextOfLatestToast());
        for (char typed : "129".toCharArray()) {
            ((EditText) form.findViewById(R.id.expiryDate)).append(String.valueOf(typed));
        }
        assertEquals("11-29", text(form, R.id.expiryDate));
        form.findViewById(R.id.submitButton).performClick();

        RegisterConfirmationActivity done = next(enterOtp(next(form, RegisterOTPActivity.class), "raId", null), RegisterConfirmationActivity.class);
        String userId = text(done, R.id.confirm_user_id);
        assertEquals(userId, bank.server.bank().find("cards", "cardNo", "5222000055555555").get(0).getString("userId"));
        bank.exchangeKeys(userId, "device-rupa-01");
        assertEquals("Y", bank.logIn(userId, bank.server.bank().customer(userId).getString("password")).getString("ISSUCCESS"));
    }

    @Test
    public void resetByCardWithThePickedExpiryThenOnlyTheNewPasswordLogsIn() throws Exception {
        Screens.installPlayServices();
        bank.prefs.putString("identifier", "device-salma-01");
        RegisterActivity form = form("forgot", R.id.card_option);
        assertEquals("Reset By Card", text(form, R.id.headerText));
        fill(form, "01511000003", "salma@example.com", R.id.cardNumber, "5222000033333333", 1, "sylhet");
        form.findViewById(R.id.expiryDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((RecyclerView) picker.findViewById(IdRes.monthGrid)).findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) picker.findViewById(IdRes.yearRecycler)).findViewHolderForAdapterPosition(0).itemView.performClick();
        picker.findViewById(IdRes.confirmButton).performClick();
        String year = String.format("%02d", Calendar.getInstance().get(Calendar.YEAR) % 100);
        assertEquals("03-" + year, text(form, R.id.expiryDate));
        bank.server.bank().find("cards", "cardNo", "5222000033333333").get(0).put("expiry", year + "-03");
        form.findViewById(R.id.submitButton).performClick();

        RegisterConfirmationActivity done = next(enterOtp(next(form, RegisterOTPActivity.class), "otp_id", null), RegisterConfirmationActivity.class);
        assertEquals("Reset Successful", text(done, R.id.screen_title_3));
        bank.exchangeKeys("salma03", "device-salma-01");
        assertEquals("N", bank.logIn("salma03", "Sylhet$2026").getString("ISSUCCESS"));
        String password = bank.server.bank().customer("salma03").getString("password");
        assertEquals("Y", bank.logIn("salma03", password).getString("ISSUCCESS"));
    }

    @Test
    public void theFormsChecksAndAWrongOtpAreRefused() throws Exception {
        RegisterActivity form = form("register", R.id.account_option);
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter valid mobile number", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.mobileNumber)).setText("01611000004");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());
        fill(form, "01611000004", "nasir@example.com", R.id.accountNumber, "40410000444444", 0, "");
        form.findViewById(R.id.submitButton).performClick();
        assertEquals("Security answer field can not be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.answerText)).setText("Green Field");
        form.findViewById(R.id.submitButton).performClick();

        // without Google Play services the OTP screen does not send the OTP
        RegisterOTPActivity screen = enterOtp(next(form, RegisterOTPActivity.class), "raId", "000000");
        assertEquals("No valid Google Play Services APK found.", ShadowToast.getTextOfLatestToast());
        Screens.installPlayServices();
        screen.findViewById(R.id.regiter_otp_submit_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("The OTP is not valid. Please try again.", alert());
        assertTrue(bank.server.bank().find("customers", "mobile1", "01611000004").isEmpty());
    }

    @Test
    public void otpForResultHandsBackTheSixDigitOtp() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOTPActivity.class)
                .putExtra("extra_intent", true).putExtra("channel", "sms").putExtra("otp_id", "77").putExtra("text", "OTP for DPS");
        RegisterOTPActivity screen = Robolectric.buildActivity(RegisterOTPActivity.class, intent).setup().get();
        assertEquals("OTP for DPS", text(screen, R.id.tv_otp));
        ((EditText) screen.findViewById(R.id.pin_otp)).setText("12345");
        screen.findViewById(R.id.regiter_otp_submit_btn).performClick();
        assertEquals("Please Input 6 digit OTP", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.pin_otp)).setText("123456");
        screen.findViewById(R.id.regiter_otp_submit_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("123456", shadowOf(screen).getResultIntent().getStringExtra("otpResult"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otpForResultResendsTheLoggedInCustomersOtp() throws Exception {
        bank.logInAsTheApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterOTPActivity.class)
                .putExtra("extra_intent", true).putExtra("channel", "sms").putExtra("otp_id", "77");
        RegisterOTPActivity screen = Robolectric.buildActivity(RegisterOTPActivity.class, intent).setup().get();
        resendAfterExpiry(screen, () -> bank.server.bank().lastOtp(BankSession.USER) != null);
    }
}
