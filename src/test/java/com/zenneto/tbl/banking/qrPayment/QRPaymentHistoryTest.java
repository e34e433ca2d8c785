package com.zenneto.tbl.banking.qrPayment;

import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static com.zenneto.tbl.Network.BankSession.open;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static com.zenneto.tbl.banking.banglaQR.QrCodes.banglaQr;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.banglaQR.QRPaymentActivity;
import com.zenneto.tbl.banking.banglaQR.QRPaymentActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** QR payment history from the home tile: it hands over to the main screen's history tab, whose QR tab lists the QR payments made. */
@RunWith(RobolectricTestRunner.class)
public class QRPaymentHistoryTest {

    @Test
    public void theQrTabListsTheQrPaymentMade() throws Exception {
        BankSession bank = new BankSession();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get();
        QRPaymentActivity pay = QRPaymentActivityTest.scan(main, banglaQr());
        QRPaymentActivityTest.fillIn(pay, "1500", "Lunch");
        QRPaymentActivityTest.confirmWithOtp(bank, pay, null);

        QRPaymentHistory history = Robolectric.buildActivity(QRPaymentHistory.class, open(main, R.id.imgQrHistoryLayout)).setup().get();
        MainActivity tabs = Robolectric.buildActivity(MainActivity.class, nextStarted(history)).setup().get();
        View tab = tabs.getSupportFragmentManager().findFragmentById(R.id.frame).getView();
        tab.findViewById(R.id.tab_qr_history).performClick();
        ((Spinner) tab.findViewById(R.id.transaction_type_spinner)).setSelection(1, false); // QR Payment
        RecyclerView rows = tab.findViewById(R.id.transaction_recycler_view);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("10110000012345 9990001234567890 1500.00 Lunch", text(row, R.id.history_from) + " " + text(row, R.id.history_to)
                + " " + text(row, R.id.history_amount) + " " + text(row, R.id.history_narration));
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
