package app.transfer;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.TransferFixture;

/** The main screen's History tab: the user's bKash transfers at the bank, newest first, five a page, then "load more"; then TAP's alone. */
@RunWith(RobolectricTestRunner.class)
public class TransferHistoryFragmentTest {

    @Test
    public void showsTheTransfersMadeFiveAPage() throws Exception {
        TransferFixture fixture = new TransferFixture();
        for (int i = 1; i <= 6; i++) {
            fixture.bank().server.bank().add("transfers", new JSONObject().put("userId", "rahim01").put("trnType", "bkash")
                    .put("fromAccNo", TransferFixture.SAVINGS).put("phoneNo", "01712345678").put("amount", i + "00.00")
                    .put("bkashId", "TRN" + i).put("narration", "Family").put("creationDtTm", "2026-12-10 10:0" + i)
                    .put("bkash_isSuccess", "Y"));
        }
        assertEquals("01712345678 600.00", fixture.lastInHistory(R.id.tab_transfer_history, 4));
        RecyclerView rows = fixture.main.findViewById(R.id.transaction_recycler_view);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("Total No of transaction : 6", ((TextView) fixture.main.findViewById(R.id.total_txt)).getText().toString());

        fixture.main.findViewById(R.id.load_more_txt).performClick();
        BankSession.waitFor(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, fixture.main.findViewById(R.id.load_more_txt).getVisibility());

        fixture.bank().server.bank().add("transfers", new JSONObject().put("userId", "rahim01").put("trnType", "tap")
                .put("fromAccNo", TransferFixture.SAVINGS).put("toAccNo", "01812345678").put("amount", "250.00")
                .put("trnReference", "TRN7").put("narration", "Fees").put("rcvrBankName", "TAP")
                .put("creationDtTm", "2026-12-10 11:00").put("isSuccess", "Y"));
        ((Spinner) fixture.main.findViewById(R.id.transaction_type_spinner)).setSelection(6, false);
        BankSession.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        TextView to = rows.getChildAt(0).findViewById(R.id.history_to);
        assertEquals("01812345678", to.getText().toString());
    }
}
