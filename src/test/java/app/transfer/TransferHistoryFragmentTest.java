package app.transfer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.TransferFixture;

/** The history tab of the main screen: the user's bKash transfers, five a page, then the rest by "load more". */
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
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fromIntent", 2)).setup().get();
        BankSession.waitFor(() -> true);
        View tab = main.getSupportFragmentManager().findFragmentById(R.id.frame).getView();

        // Robolectric's spinner tells its listener at once and again after a layout: select quietly, then tell it once
        Spinner type = tab.findViewById(R.id.transaction_type_spinner);
        AdapterView.OnItemSelectedListener listener = type.getOnItemSelectedListener();
        type.setOnItemSelectedListener(null);
        type.setSelection(4);
        BankSession.waitFor(() -> true);
        type.setOnItemSelectedListener(listener);
        listener.onItemSelected(type, null, 4, 4);
        RecyclerView rows = tab.findViewById(R.id.transaction_recycler_view);
        BankSession.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 5);
        assertEquals(5, rows.getAdapter().getItemCount());
        assertEquals("Total No of transaction : 6", ((TextView) tab.findViewById(R.id.total_txt)).getText().toString());

        tab.findViewById(R.id.load_more_txt).performClick();
        BankSession.waitFor(() -> rows.getAdapter().getItemCount() == 6);
        assertEquals(6, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, tab.findViewById(R.id.load_more_txt).getVisibility());
    }
}
