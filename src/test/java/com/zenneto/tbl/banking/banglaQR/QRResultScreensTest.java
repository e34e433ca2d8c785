package com.zenneto.tbl.banking.banglaQR;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The QR receipts (data binding): nothing in the app opens them (QRPaymentActivity hands its result to
 * SuccessFailedActivity), so they are started here as a payment's outcome would start them.
 */
@RunWith(RobolectricTestRunner.class)
public class QRResultScreensTest {

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void successShowsTheCardPaymentAndHomeGoesToTheMainScreen() {
        Intent intent = new Intent().setClassName("com.zenneto.tbl", QRSuccessActivity.class.getName())
                .putExtra("refNo", "QR123").putExtra("accountType", "credit_card").putExtra("fromAccount", "4111111111111111")
                .putExtra("balance", "1500").putExtra("approvalCode", "100001").putExtra("transactionId", "T9")
                .putExtra("merchantName", "Dhaka Food Court").putExtra("getCurrencyCodeAlpha", "BDT");
        QRSuccessActivity screen = Robolectric.buildActivity(QRSuccessActivity.class, intent).setup().get();
        assertEquals("VISA Credit 4111********1111", text(screen, R.id.card_text));
        assertEquals("BDT 1,500.00", text(screen, R.id.amount_text));
        assertEquals("Dhaka Food Court", text(screen, R.id.merchant_name_text));
        assertTrue(text(screen, R.id.message_text).startsWith("Amount: 1500. Please save the reference number: T9. Time:"));

        screen.findViewById(R.id.home_button).performClick();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("fromIntent", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failureShowsItsReasonUnlessTheReasonIsACode() {
        Intent intent = new Intent().setClassName("com.zenneto.tbl", QRFailedActivity.class.getName())
                .putExtra("refNo", "QR124").putExtra("fromAccount", "10110000012345").putExtra("toAccount", "9990001234567890")
                .putExtra("balance", "250.5").putExtra("reason", "Insufficient balance.");
        QRFailedActivity failed = Robolectric.buildActivity(QRFailedActivity.class, intent).setup().get();
        assertEquals("1011******2345", text(failed, R.id.from_account_text));
        assertEquals("250.50", text(failed, R.id.amount_text));
        assertEquals("Insufficient balance.", text(failed, R.id.reason_text));

        QRFailedActivity coded = Robolectric.buildActivity(QRFailedActivity.class, intent.putExtra("reason", "code")).setup().get();
        assertEquals(View.GONE, coded.findViewById(R.id.reason_text).getVisibility());
    }
}
