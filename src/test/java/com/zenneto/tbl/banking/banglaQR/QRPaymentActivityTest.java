package com.zenneto.tbl.banking.banglaQR;

import static com.zenneto.tbl.banking.banglaQR.QrCodes.banglaQr;
import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.SuccessFailedActivity;
import com.zenneto.tbl.banking.FundTransferOtpActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.auth.AppDataCache;
import data.AccountItem;

/** Scan and pay a Bangla QR: QRScanActivity, fund_transfer/decode_qr, QRPaymentActivity, the OTP, the payment. */
@RunWith(RobolectricTestRunner.class)
public class QRPaymentActivityTest {

    BankSession bank;

    @Before
    public void logIn() throws Exception {
        bank = new BankSession();
        bank.logInAsTheApp();
        AppDataCache.getInstance().addAccountRecord(new AccountItem("5001", "10110000012345", "SB", "Abdur Rahim", "BDT",
                "101", "Gulshan", "1", "1", "1", "account_number"));
    }

    /** Scans the text in QRScanActivity and opens the payment screen it starts. */
    static QRPaymentActivity scan(String text) throws Exception {
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class).setup().get();
        ((CodeScannerView) scanner.findViewById(R.id.scanner_view)).decode(text);
        Intent next = nextStarted(scanner);
        assertEquals(QRPaymentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(QRPaymentActivity.class, next).setup().get();
    }

    /** Picks the account (its balance comes from the server), types amount and narration, picks SMS, presses Pay. */
    static void fillIn(QRPaymentActivity pay, String amount, String narration) throws Exception {
        ((Spinner) pay.findViewById(R.id.qr_source_spinner)).setSelection(1);
        waitFor(() -> ((TextView) pay.findViewById(R.id.qr_balance_text)).getText().toString().equals("BDT 125,000.00"));
        ((EditText) pay.findViewById(R.id.qr_amount)).setText(amount);
        ((EditText) pay.findViewById(R.id.qr_narration)).setText(narration);
        pay.findViewById(R.id.qr_sms_check).performClick();
        pay.findViewById(R.id.qr_pay_button).performClick();
    }

    /** Confirms, waits for the OTP screen and answers it with the OTP. */
    Intent confirmWithOtp(QRPaymentActivity pay, String otp) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user reads the summary
        pay.findViewById(R.id.qr_otp_button).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent request = shadowOf(pay).getNextStartedActivity();
        assertEquals(FundTransferOtpActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("otpResult", otp == null ? bank.server.bank().lastOtp(BankSession.USER) : otp));
        return nextStarted(pay);
    }

    @Test
    public void scannedMerchantIsPaidAfterTheOtpAndTheBalanceFalls() throws Exception {
        QRPaymentActivity pay = scan(banglaQr());
        assertEquals("Dhaka Food Court", ((EditText) pay.findViewById(R.id.qr_merchant_name)).getText().toString());
        fillIn(pay, "1500", "Lunch");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.qr_summary_layout).getVisibility());
        assertEquals("BDT 123500", ((TextView) pay.findViewById(R.id.qr_summary_change)).getText().toString());

        Intent result = confirmWithOtp(pay, null);
        assertEquals(SuccessFailedActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("y", result.getStringExtra("isSuccess"));
        assertEquals("1500.0", result.getStringExtra("amount"));
        assertEquals("Dhaka Food Court", result.getStringExtra("merchantName"));
        JSONObject paid = bank.server.bank().find("transfers", "trnType", "qr_transaction").get(0);
        assertEquals("9990001234567890", paid.getString("toAccNo"));
        assertEquals(paid.getString("trnReference"), result.getStringExtra("transactionRefNo"));
        assertEquals("123500.00", bank.server.bank().find("accounts", "accNo", "10110000012345").get(0).getString("balance"));
    }

    @Test
    public void tipIsPaidWithTheAmountAndShownOnce() throws Exception {
        QRPaymentActivity pay = scan(banglaQr("55", "01"));
        ((EditText) pay.findViewById(R.id.qr_tip_amount)).setText("50");
        fillIn(pay, "1000", "Dinner");
        Intent result = confirmWithOtp(pay, null);
        assertEquals("1050.0", result.getStringExtra("amount"));
        assertEquals("123950.00", bank.server.bank().find("accounts", "accNo", "10110000012345").get(0).getString("balance"));
    }

    @Test
    public void formChecksEachFieldInTurn() throws Exception {
        QRPaymentActivity pay = scan(banglaQr());
        pay.findViewById(R.id.qr_pay_button).performClick();
        assertEquals("Please select source account", ShadowToast.getTextOfLatestToast());
        ((Spinner) pay.findViewById(R.id.qr_source_spinner)).setSelection(1);
        waitFor(() -> ((TextView) pay.findViewById(R.id.qr_balance_text)).getText().toString().startsWith("BDT 1"));
        pay.findViewById(R.id.qr_pay_button).performClick();
        assertEquals("Please input amount", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.qr_amount)).setText("10");
        pay.findViewById(R.id.qr_pay_button).performClick();
        assertEquals("Please input narration field", ShadowToast.getTextOfLatestToast());
        ((EditText) pay.findViewById(R.id.qr_narration)).setText("Tea");
        pay.findViewById(R.id.qr_pay_button).performClick();
        assertEquals("Please Select OTP channel", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, pay.findViewById(R.id.qr_form_scroll).getVisibility());
    }

    @Test
    public void wrongOtpIsRefusedAndNothingIsPaid() throws Exception {
        QRPaymentActivity pay = scan(banglaQr());
        fillIn(pay, "1500", "Lunch");
        Intent result = confirmWithOtp(pay, "000000");
        assertEquals("n", result.getStringExtra("isSuccess"));
        assertEquals("Invalid OTP.", result.getStringExtra("message"));
        assertTrue(bank.server.bank().find("transfers", "trnType", "qr_transaction").isEmpty());
        assertEquals("125000.00", bank.server.bank().find("accounts", "accNo", "10110000012345").get(0).getString("balance"));
    }

    @Test
    public void invalidQrIsTurnedAwayAndAForeignOneToo() throws Exception {
        String good = banglaQr();
        scan(good.substring(0, good.length() - 4) + "0000");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Invalid QR", ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString().trim());

        scan(QrCodes.qr("01", "11", "52", "5411", "53", "840", "58", "US", "59", "Corner Shop", "60", "Boston"));
        alert = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString()
                .startsWith("Seems it's a foreign currency merchant."));
    }
}
