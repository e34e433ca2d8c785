package com.zenneto.tbl.banking.banglaQR;

import static com.zenneto.tbl.banking.banglaQR.QrCodes.banglaQr;
import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static com.zenneto.tbl.Network.BankSession.open;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scan and pay a Bangla QR from the home tile: QRScanActivity, fund_transfer/decode_qr, QRPaymentActivity, the OTP, the payment. */
@RunWith(RobolectricTestRunner.class)
public class QRPaymentActivityTest {

    BankSession bank;
    MainActivity main;

    @Before
    public void logIn() throws Exception {
        bank = new BankSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get();
    }

    /** Taps the QR scan tile, scans the text and opens the payment screen it starts. */
    public static QRPaymentActivity scan(MainActivity main, String text) throws Exception {
        QRScanActivity scanner = Robolectric.buildActivity(QRScanActivity.class, open(main, R.id.imgQrScanLayout)).setup().get();
        ((CodeScannerView) scanner.findViewById(R.id.scanner_view)).decode(text);
        Intent next = nextStarted(scanner);
        assertEquals(QRPaymentActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(QRPaymentActivity.class, next).setup().get();
    }

    /** Picks the savings account (listed after the card; its balance comes from the server), types amount and narration,
     * picks SMS, presses Pay. */
    public static void fillIn(QRPaymentActivity pay, String amount, String narration) throws Exception {
        ((Spinner) pay.findViewById(R.id.qr_source_spinner)).setSelection(2, false);
        waitFor(() -> ((TextView) pay.findViewById(R.id.qr_balance_text)).getText().toString().equals("BDT 125,000.00"));
        ((EditText) pay.findViewById(R.id.qr_amount)).setText(amount);
        ((EditText) pay.findViewById(R.id.qr_narration)).setText(narration);
        pay.findViewById(R.id.qr_sms_check).performClick();
        pay.findViewById(R.id.qr_pay_button).performClick();
    }

    /** Confirms, waits for the OTP screen and answers it with the OTP (the bank's when null). */
    public static Intent confirmWithOtp(BankSession bank, QRPaymentActivity pay, String otp) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the user reads the summary
        pay.findViewById(R.id.qr_otp_button).performClick();
        Intent request = nextStarted(pay);
        assertEquals(FundTransferOtpActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(pay).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("otpResult", otp == null ? bank.server.bank().lastOtp(BankSession.USER) : otp));
        return nextStarted(pay);
    }

    static String balance(BankSession bank) {
        return bank.server.bank().find("accounts", "accNo", "10110000012345").get(0).optString("balance");
    }

    @Test
    public void scannedMerchantIsPaidWithTheTipAfterTheOtpAndTheBalanceFalls() throws Exception {
        QRPaymentActivity pay = scan(main, banglaQr("55", "01"));
        assertEquals("Dhaka Food Court", ((EditText) pay.findViewById(R.id.qr_merchant_name)).getText().toString());
        ((EditText) pay.findViewById(R.id.qr_tip_amount)).setText("50");
        fillIn(pay, "1500", "Lunch");
        assertEquals(View.VISIBLE, pay.findViewById(R.id.qr_summary_layout).getVisibility());
        assertEquals("BDT 123500", ((TextView) pay.findViewById(R.id.qr_summary_change)).getText().toString());

        Intent result = confirmWithOtp(bank, pay, null);
        assertEquals(SuccessFailedActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("y", result.getStringExtra("isSuccess"));
        assertEquals("1550.0", result.getStringExtra("amount"));
        assertEquals("Dhaka Food Court", result.getStringExtra("merchantName"));
        JSONObject paid = bank.server.bank().find("transfers", "trnType", "qr_transaction").get(0);
        assertEquals("9990001234567890", paid.getString("toAccNo"));
        assertEquals(paid.getString("trnReference"), result.getStringExtra("transactionRefNo"));
        assertEquals("123450.00", balance(bank));
    }

    @Test
    public void aFixedConvenienceFeeIsPaidWithTheAmount() throws Exception {
        QRPaymentActivity pay = scan(main, banglaQr("55", "02", "56", "20"));
        fillIn(pay, "1500", "Lunch");
        Intent result = confirmWithOtp(bank, pay, null);
        assertEquals("1520.0", result.getStringExtra("amount"));
        assertEquals("123480.00", balance(bank));
    }

    @Test
    public void wrongOtpIsRefusedAndNothingIsPaid() throws Exception {
        QRPaymentActivity pay = scan(main, banglaQr());
        fillIn(pay, "1500", "Lunch");
        Intent result = confirmWithOtp(bank, pay, "000000");
        assertEquals("n", result.getStringExtra("isSuccess"));
        assertEquals("Invalid OTP.", result.getStringExtra("message"));
        assertTrue(bank.server.bank().find("transfers", "trnType", "qr_transaction").isEmpty());
        assertEquals("125000.00", balance(bank));
    }

    @Test
    public void badQrsAndEmptyFieldsAreTurnedAway() throws Exception {
        String good = banglaQr();
        scan(main, good.substring(0, good.length() - 4) + "0000");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("Invalid QR", ((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString().trim());
        scan(main, QrCodes.qr("01", "11", "52", "5411", "53", "840", "58", "US", "59", "Corner Shop", "60", "Boston"));
        alert = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) alert.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString()
                .startsWith("Seems it's a foreign currency merchant."));

        QRPaymentActivity pay = scan(main, good);
        pay.findViewById(R.id.qr_pay_button).performClick();
        assertEquals("Please select source account", ShadowToast.getTextOfLatestToast());
        ((Spinner) pay.findViewById(R.id.qr_source_spinner)).setSelection(2, false);
        waitFor(() -> ((TextView) pay.findViewById(R.id.qr_balance_text)).getText().toString().equals("BDT 125,000.00"));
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
}
