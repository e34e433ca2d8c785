package com.zenneto.tbl.banking;

import static com.zenneto.tbl.Network.BankSession.nextStarted;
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

    public static final String SAVINGS = "10110000012345", CURRENT = "10110000067890";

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

    public double balance(String accNo) throws Exception {
        for (JSONObject account : bank.server.bank().find("accounts", "accNo", accNo)) {
            return account.getDouble("balance");
        }
        throw new IllegalArgumentException(accNo);
    }

    public String otp() {
        return bank.server.bank().lastOtp(BankSession.USER);
    }

    /** Enters the OTP on FundTransferOtpActivity started with the intent, submits it, and returns the receipt intent. */
    public Intent confirmOtp(Intent otpIntent, String otp) throws InterruptedException {
        FundTransferOtpActivity otpScreen = Robolectric.buildActivity(FundTransferOtpActivity.class, otpIntent).setup().get();
        ((android.widget.EditText) otpScreen.findViewById(com.zenneto.tbl.R.id.otp_input)).setText(otp);
        otpScreen.findViewById(com.zenneto.tbl.R.id.otp_submit).performClick();
        return nextStarted(otpScreen);
    }
}
