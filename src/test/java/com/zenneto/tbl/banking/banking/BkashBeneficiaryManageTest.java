package com.zenneto.tbl.banking.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.TransferFixture;

/** The bKash hub: its saved wallets listed, one opened for a transfer, one deleted on the server. */
@RunWith(RobolectricTestRunner.class)
public class BkashBeneficiaryManageTest {

    private RecyclerView openList(BkashActivity hub, int hubRow) throws Exception {
        Intent intent = BankSession.open(hub, hubRow);
        BkashBeneficiaryManage list = Robolectric.buildActivity(BkashBeneficiaryManage.class, intent).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view_beneficiaries);
        BankSession.waitFor(() -> rows.getChildCount() > 0);
        return rows;
    }

    @Test
    public void aSavedWalletOpensItsTransferAndCanBeDeleted() throws Exception {
        TransferFixture fixture = new TransferFixture();
        BkashActivity hub = fixture.open(R.id.imgBkashLayout, BkashActivity.class);
        View row = openList(hub, R.id.layout_view).getChildAt(0);
        row.findViewById(R.id.itemLayout).performClick();
        Intent transfer = BankSession.nextStarted((android.app.Activity) row.getContext());
        assertEquals(BkashFundTransfer.class.getName(), transfer.getComponent().getClassName());
        assertEquals("01712345678", transfer.getStringExtra("accNumber"));
        assertEquals("304", transfer.getStringExtra("regId"));

        RecyclerView rows = openList(hub, R.id.layout_delete);
        rows.getChildAt(0).findViewById(R.id.deleteIcon).performClick();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        BankSession.waitFor(() -> rows.getAdapter().getItemCount() == 0);
        assertEquals(0, rows.getAdapter().getItemCount());
        assertTrue(fixture.bank().server.bank().find("transferBeneficiaries", "accountRegisterId", "304").get(0).optBoolean("deleted"));
    }
}
