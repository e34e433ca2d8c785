package com.zenneto.tbl.banking.qrPayment;

import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static com.zenneto.tbl.Network.BankSession.open;
import static com.zenneto.tbl.banking.banglaQR.QrCodes.qr;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.budiyev.android.codescanner.CodeScannerView;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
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

/**
 * QR cash-out from the home tile: QRCashOut scans and decodes, QRFundTransfer pays the merchant from the credit card the
 * customer picks after the OTP, QRPaymentSuccess shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class QRCashOutTest {

    BankSession bank;
    MainActivity main;

    @Before
    public void logIn() throws Exception {
        bank = new BankSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get();
    }

    /** The bank's own merchant QR of the merchant code. */
    static String merchantQr(String code) {
        return qr("01", "11", "26", "0003TBL01" + String.format("%02d", code.length()) + code, "52", "6011",
                "53", "050", "58", "BD", "59", "TBL Merchant", "60", "Dhaka");
    }

    /** Taps the QR cash-out tile, scans the code and opens the transfer screen it starts, the merchant's accounts loaded. */
    QRFundTransfer scan(String text) throws Exception {
        QRCashOut scanner = Robolectric.buildActivity(QRCashOut.class, open(main, R.id.imgQrCashOutLayout)).setup().get();
        ((CodeScannerView) scanner.findViewById(R.id.scanner_view)).decode(text);
        Intent next = nextStarted(scanner);
        assertEquals(QRFundTransfer.class.getName(), next.getComponent().getClassName());
        QRFundTransfer transfer = Robolectric.buildActivity(QRFundTransfer.class, next).setup().get();
        waitFor(() -> ((TextView) transfer.findViewById(R.id.merchant_name)).length() > 0 || transfer.isFinishing());
        return transfer;
    }

    @Test
    public void cashWithdrawalIsPaidFromThePickedCardAfterTheOtpAndShown() throws Exception {
        QRFundTransfer transfer = scan(merchantQr("M2001"));
        assertEquals("QR Cash Withdrawal", ((TextView) transfer.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Gulshan Branch Booth", ((TextView) transfer.findViewById(R.id.merchant_name)).getText().toString());
        Spinner cards = transfer.findViewById(R.id.accountNumberSpinner);
        assertEquals(1, cards.getCount());
        assertEquals("4111111****11111", ((TextView) cards.getSelectedView().findViewById(R.id.tvSpinnerItem)).getText().toString());
        ((EditText) transfer.findViewById(R.id.amountEditText)).setText("2000");
        ((EditText) transfer.findViewById(R.id.narrationEditText)).setText("Cash");
        ((CheckBox) transfer.findViewById(R.id.smsButton)).setChecked(true);
        transfer.findViewById(R.id.buttonTransfer).performClick();

        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView) != null);
        Dialog confirm = ShadowDialog.getLatestDialog();
        RecyclerView rows = confirm.findViewById(R.id.recyclerView);
        assertEquals(5, rows.getAdapter().getItemCount());
        confirm.findViewById(R.id.dialogOkButton).performClick();
        Intent otp = nextStarted(transfer);
        assertEquals(FundTransferOtpActivity.class.getName(), otp.getComponent().getClassName());
        shadowOf(transfer).receiveResult(otp, Activity.RESULT_OK,
                new Intent().putExtra("otpResult", bank.server.bank().lastOtp(BankSession.USER)));

        Intent success = nextStarted(transfer);
        assertEquals(QRPaymentSuccess.class.getName(), success.getComponent().getClassName());
        assertEquals("33000.00", bank.server.bank().find("cards", "cardNo", "4111111111111111").get(0).getString("balance"));
        JSONObject paid = bank.server.bank().find("transfers", "trnType", "qr_cash_withdrawal").get(0);
        assertEquals("4111111111111111 M2001", paid.getString("fromAccNo") + " " + paid.getString("merchantId"));
        QRPaymentSuccess shown = Robolectric.buildActivity(QRPaymentSuccess.class, success).setup().get();
        assertEquals("Branch Name", ((TextView) shown.findViewById(R.id.label)).getText().toString());
        assertEquals("BDT 2,000", ((TextView) shown.findViewById(R.id.label_amount)).getText().toString());
        String message = ((TextView) shown.findViewById(R.id.messageView)).getText().toString();
        assertTrue(message, message.startsWith("Your QR-CASH withdrawal request") && message.endsWith("balance is : \nBDT 33000.00"));
        shown.findViewById(R.id.btn_qr_payment_history).performClick();
        assertEquals(QRPaymentHistory.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownMerchantAndMissingNarrationAreTurnedAway() throws Exception {
        QRCashOut scanner = Robolectric.buildActivity(QRCashOut.class, open(main, R.id.imgQrCashOutLayout)).setup().get();
        ((CodeScannerView) scanner.findViewById(R.id.scanner_view)).decode(merchantQr("M9999"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Can not scan Qr. please try again", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(scanner).getNextStartedActivity());

        QRFundTransfer transfer = scan(merchantQr("M2002"));
        assertEquals("School Payment", ((TextView) transfer.findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) transfer.findViewById(R.id.amountEditText)).setText("500");
        ((CheckBox) transfer.findViewById(R.id.emailButton)).setChecked(true);
        transfer.findViewById(R.id.buttonTransfer).performClick();
        assertEquals("Mandatory fields are required", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(bank.server.bank().find("transfers", "trnType", "qr_cash_withdrawal").isEmpty());
    }
}
