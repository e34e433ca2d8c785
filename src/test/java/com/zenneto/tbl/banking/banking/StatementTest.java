package com.zenneto.tbl.banking.banking;

import static com.zenneto.tbl.AccountCardListTest.text;
import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.estatement.StatementDownloadBottomSheet;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.AccountCardListTest;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.R;
import datepicker.IdRes;

/** An account's statement, reached from the Accounts tile, and its e-statement PDF for a date range, saved and opened. */
@RunWith(RobolectricTestRunner.class)
public class StatementTest {

    /** The first account's row of the Accounts tile tapped: its statement, loaded. */
    static ShowAccountDetailsActivity statement() throws Exception {
        MainActivity main = AccountCardListTest.main();
        AccountCardListTest.accounts(main).performItemClick(null, 0, 0);
        ShowAccountDetailsActivity screen = Robolectric.buildActivity(ShowAccountDetailsActivity.class, nextStarted(main)).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() > 0);
        return screen;
    }

    static View sheet(ShowAccountDetailsActivity screen) throws Exception {
        screen.findViewById(R.id.fd_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ((StatementDownloadBottomSheet) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StatementDownloadBottomSheet).findFirst().get()).getView();
    }

    @Test
    public void theStatementListsTheTransactionsAndTheEStatementIsSavedAndOpened() throws Exception {
        ShowAccountDetailsActivity screen = statement();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals("A/C No: 10110000012345", text(screen.findViewById(android.R.id.content), R.id.ac_number_tv));
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getChildAt(0);
        assertEquals("Salary", text(first, R.id.entry_narration));
        assertEquals("Cr 80000.00 BDT", text(first, R.id.entry_amount));
        assertEquals("Balance: 130000.00 BDT", text(first, R.id.entry_balance));

        View sheet = sheet(screen);
        ((Button) sheet.findViewById(R.id.fromDateBtn)).setText("2026-11-01");
        ((Button) sheet.findViewById(R.id.toDateBtn)).setText("2026-12-31");
        sheet.findViewById(R.id.download_button).performClick();
        File folder = screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        waitFor(() -> folder.list() != null && folder.list().length == 1);
        File saved = folder.listFiles()[0];
        assertTrue(saved.getName(), saved.getName().startsWith("Acme-eStatement-10110000012345-"));
        String pdf = new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF-") && pdf.contains("(2026-12-05  ATM withdrawal  Dr 5000.00  Balance 125000.00)"));
        Intent viewer = shadowOf(screen.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    @Test
    public void aFromDateAfterTheToDateIsRefused() throws Exception {
        View sheet = sheet(statement());
        sheet.findViewById(R.id.toDateBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((RecyclerView) picker.findViewById(IdRes.yearRecycler)).findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(IdRes.confirmButton).performClick();
        sheet.findViewById(R.id.download_button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText() != null);
        assertEquals("The From date must not be after the To date.",
                ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }
}
