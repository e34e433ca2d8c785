package com.zenneto.tbl.banking;

import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.register.RegisterOTPActivity;
import data.AccountItem;

/**
 * For the transfer tests: the seeded customer logged in through the login screen (his accounts and card come from the
 * bank's login answer) on the main screen, whose home tiles open the transfers.
 */
public class TransferFixture {

    public static final String SAVINGS = "10110000012345", CURRENT = "10110000067890", CARD = "4111111111111111";

    final BankSession bank;
    public final MainActivity main;

    public BankSession bank() {
        return bank;
    }

    public TransferFixture() throws Exception {
        bank = new BankSession();
        main = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get();
    }

    /** Taps the main screen's home tile and builds the screen it opens. */
    public <T extends Activity> T open(int tile, Class<T> screen) throws InterruptedException {
        return Robolectric.buildActivity(screen, BankSession.open(main, tile)).setup().get();
    }

    /** Taps the main screen's Settings tab, then its row with this label; returns the screen the row starts. */
    public static Intent setting(MainActivity main, String row) throws InterruptedException {
        main.findViewById(R.id.profile_layout).performClick();
        BankSession.waitFor(() -> main.findViewById(R.id.recycleMenu) != null);
        return app.transfer.TabFifthFragmentTest.tap(main, row);
    }

    /** Selects the spinner's row of this account or card number (as the user picks it). */
    public static void pick(Spinner spinner, String number) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (number.equals(((AccountItem) spinner.getItemAtPosition(i)).getAccountNumber())) {
                spinner.setSelection(i, false);
                return;
            }
        }
        throw new AssertionError(number + " is not offered");
    }

    /**
     * On CardFundTransferActivity, once its own request (beneficiaries, billers) is answered: pays from the savings to
     * the first destination offered, and asks for the OTP.
     */
    public static void payFromSavings(Activity screen, String amount) throws InterruptedException {
        Spinner destination = screen.findViewById(R.id.destination_account_spinner);
        TextView balance = screen.findViewById(R.id.txt_1);
        BankSession.waitFor(() -> screen.findViewById(R.id.loading_icon).getVisibility() != View.VISIBLE);
        pick(screen.findViewById(R.id.source_account_spinner), SAVINGS);
        BankSession.waitFor(() -> balance.getText().toString().contains("125,000") && destination.getCount() > 1);
        destination.setSelection(1, false);
        ((EditText) screen.findViewById(R.id.amount_et)).setText(amount);
        ((EditText) screen.findViewById(R.id.narration_et)).setText("Savings");
        screen.findViewById(R.id.sms_icon).performClick();
        screen.findViewById(R.id.btn_continue).performClick();
        screen.findViewById(R.id.btn_confirm).performClick();
    }

    /** An account's or a card's balance at the bank. */
    public double balance(String number) throws Exception {
        for (JSONObject item : bank.server.bank().find(number.equals(CARD) ? "cards" : "accounts",
                number.equals(CARD) ? "cardNo" : "accNo", number)) {
            return item.getDouble("balance");
        }
        throw new IllegalArgumentException(number);
    }

    public String otp() {
        return bank.server.bank().lastOtp(BankSession.USER);
    }

    /** Enters the OTP on FundTransferOtpActivity started with the intent, submits it, and returns the receipt intent. */
    public Intent confirmOtp(Intent otpIntent, String otp) throws InterruptedException {
        FundTransferOtpActivity otpScreen = Robolectric.buildActivity(FundTransferOtpActivity.class, otpIntent).setup().get();
        ((EditText) otpScreen.findViewById(R.id.otp_input)).setText(otp);
        otpScreen.findViewById(R.id.otp_submit).performClick();
        return nextStarted(otpScreen);
    }

    /** Enters the bank's OTP on the RegisterOTPActivity the screen started for a result, hands it back, returns the receipt. */
    public Intent confirmOtpFor(Activity screen) throws InterruptedException {
        Intent otpIntent = nextStarted(screen);
        RegisterOTPActivity otpScreen = Robolectric.buildActivity(RegisterOTPActivity.class, otpIntent).setup().get();
        ((EditText) otpScreen.findViewById(R.id.pin_otp)).setText(otp());
        otpScreen.findViewById(R.id.regiter_otp_submit_btn).performClick();
        shadowOf(screen).receiveResult(otpIntent, shadowOf(otpScreen).getResultCode(), shadowOf(otpScreen).getResultIntent());
        return nextStarted(screen);
    }

    /** The main screen's History tab: its list (tab) of one type (position); the newest row's "to amount". */
    public String lastInHistory(int tab, int type) throws InterruptedException {
        main.findViewById(R.id.home_layout).performClick();
        BankSession.waitFor(() -> main.findViewById(tab) != null);
        main.findViewById(tab).performClick();
        ((Spinner) main.findViewById(R.id.transaction_type_spinner)).setSelection(type, false);
        RecyclerView rows = main.findViewById(R.id.transaction_recycler_view);
        BankSession.waitFor(() -> rows.getChildCount() > 0);
        View row = rows.getChildAt(0);
        return ((TextView) row.findViewById(R.id.history_to)).getText() + " " + ((TextView) row.findViewById(R.id.history_amount)).getText();
    }
}
