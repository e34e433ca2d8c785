package com.zenneto.tbl.banking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import app.auth.AppDataCache;
import com.zenneto.tbl.Network.BankSession;
import data.AccountItem;

/** For the transfer tests: the seeded customer logged in with his two accounts (savings 1 debitable, current 2 not). */
public class TransferFixture {

    public static final String SAVINGS = "1011000012345", CURRENT = "1011000067890";

    final BankSession bank;

    public BankSession bank() {
        return bank;
    }

    public TransferFixture() throws Exception {
        bank = new BankSession();
        bank.logInAsTheApp();
        bank.prefs.putString("buttonAction", "1");
        AppDataCache.getInstance().addAccountRecord(new AccountItem("5001", SAVINGS, "SB", "Savings", "BDT", "101", "Gulshan",
                "1", "1", "1", "account_number"));
        AppDataCache.getInstance().addAccountRecord(new AccountItem("5001", CURRENT, "CD", "Current", "BDT", "102", "Motijheel",
                "2", "1", "0", "account_number"));
    }

    /** Runs the main looper until the condition holds (the server answers on another thread), then 250 ms more. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // EfPostReqWithUserCredRetrofit takes a next request 200 ms after an answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    public double balance(String accNo) throws Exception {
        for (JSONObject account : bank.server.bank().find("accounts", "accNo", accNo)) {
            return account.getDouble("balance");
        }
        throw new IllegalArgumentException(accNo);
    }

    public String otp() {
        return bank.server.bank().lastOtp(BankSession.USER);
    }

    /** The activity the screen started next (waiting for it), or null. */
    public static Intent nextStarted(Activity screen) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Enters the OTP on FundTransferOtpActivity started with the intent, submits it, and returns the receipt intent. */
    public Intent confirmOtp(Intent otpIntent, String otp) throws InterruptedException {
        FundTransferOtpActivity otpScreen = Robolectric.buildActivity(FundTransferOtpActivity.class, otpIntent).setup().get();
        ((android.widget.EditText) otpScreen.findViewById(com.zenneto.tbl.R.id.otp_input)).setText(otp);
        otpScreen.findViewById(com.zenneto.tbl.R.id.otp_submit).performClick();
        return nextStarted(otpScreen);
    }
}
