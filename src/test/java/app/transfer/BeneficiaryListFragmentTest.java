package app.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.BeneficiaryAddNew;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.TransferFixture;

/** The beneficiary tab: BEFTN beneficiaries listed, the add screen opened for that type, one deleted. */
@RunWith(RobolectricTestRunner.class)
public class BeneficiaryListFragmentTest {

    @Test
    public void listsAddsAndDeletesPersonalBeneficiaries() throws Exception {
        TransferFixture fixture = new TransferFixture();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BeneficiaryListFragment fragment = new BeneficiaryListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Robolectric's spinner tells its listener at once and again after a layout: select quietly, then tell it once
        Spinner type = fragment.getView().findViewById(R.id.typeSpinnerId);
        AdapterView.OnItemSelectedListener listener = type.getOnItemSelectedListener();
        type.setOnItemSelectedListener(null);
        type.setSelection(2);
        BankSession.waitFor(() -> true);
        type.setOnItemSelectedListener(listener);
        listener.onItemSelected(type, null, 2, 2);
        RecyclerView rows = fragment.getView().findViewById(R.id.type_list);
        BankSession.waitFor(() -> rows.getChildCount() > 0);
        assertEquals("Nasrin City", ((TextView) rows.getChildAt(0).findViewById(R.id.namenicktext)).getText().toString());
        assertEquals("7001234567890", ((TextView) rows.getChildAt(0).findViewById(R.id.beneficiaryDetailText)).getText().toString());

        fragment.getView().findViewById(R.id.add_button).performClick();
        Intent add = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(BeneficiaryAddNew.class.getName(), add.getComponent().getClassName());
        assertEquals("08", add.getStringExtra("TrnType"));

        rows.getChildAt(0).findViewById(R.id.deleteBeneficiaryButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        BankSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Successfully Deleted", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(fixture.bank().server.bank().find("transferBeneficiaries", "accountRegisterId", "302").get(0).optBoolean("deleted"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BankSession.waitFor(() -> rows.getAdapter() == null || rows.getAdapter().getItemCount() == 0);
    }
}
