package com.zenneto.tbl.merchant;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.auth.Account;
import app.auth.AppDataCache;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.PublicScreens;
import storage.PreferenceStore;
import stubserver.BankServer;

/** The merchant portal against the stub bank server: the login, the dashboard's receipts and a dispute. */
@RunWith(RobolectricTestRunner.class)
public class MerchantPortalTest {

    BankServer server;

    @Before
    public void startServer() throws Exception {
        server = BankServer.start();
        server.bank().reset();
    }

    /** The merchant login, opened by the login screen's Merchant link. */
    static Activity loginScreen() throws InterruptedException {
        return Robolectric.buildActivity(LoginMerchantActivity.class, PublicScreens.fromLogin(R.id.img_merchant)).setup().get();
    }

    static Intent logIn(Activity login, String user, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.usernamef)).setText(user);
        ((EditText) login.findViewById(R.id.passwordField)).setText(password);
        Object before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.button).performClick();
        waitFor(() -> login.isFinishing() || ShadowDialog.getLatestDialog() != before);
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void loginStoresTheMerchantAndItsTerminalsAndRefusesAWrongPassword() throws Exception {
        Activity login = loginScreen();
        assertEquals(null, logIn(login, "karimstore", "wrong"));
        SweetAlertDialog refused = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Invalid username or password.", refused.getContentText());
        assertTrue(login.findViewById(R.id.button).isEnabled());

        Intent next = logIn(login, "karimstore", "Shop@2026");
        assertEquals(MerchantDashboardActivity.class.getName(), next.getComponent().getClassName());
        PreferenceStore prefs = new PreferenceStore(login);
        assertEquals("Karim General Store", prefs.getString("merchantName"));
        assertEquals(prefs.getString("auth_token"), server.bank().find("merchants", "merchantId", "M1001").get(0).getString("token"));
        assertEquals(3, AppDataCache.getInstance().getOfferItems().size());
        assertEquals("T1001-02", ((Account) AppDataCache.getInstance().getOfferItems().get(2)).getTerminalId());
    }

    /** The dispute button of a row of the list, once the list is laid out. */
    static Button disputeButton(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.btn_dispute);
    }

    @Test
    public void dashboardListsATerminalsReceiptsTagsADisputeAndDownloadsTheReport() throws Exception {
        Intent next = logIn(loginScreen(), "karimstore", "Shop@2026");
        MerchantDashboardActivity dashboard = Robolectric.buildActivity(MerchantDashboardActivity.class, next).setup().get();
        assertEquals("Karim General Store", ((TextView) dashboard.findViewById(R.id.merchantName)).getText().toString());
        ((Spinner) dashboard.findViewById(R.id.offers_dropdown)).setSelection(1, false);
        RecyclerView list = dashboard.findViewById(R.id.transactionsList);
        waitFor(() -> list.getAdapter() != null);
        // today's receipts of Counter 1, newest first: 7002 (already disputed), then 7001
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Already Disputed", disputeButton(list, 0).getText().toString());
        assertTrue(!disputeButton(list, 0).isEnabled());
        RecyclerView.Adapter shown = list.getAdapter();

        disputeButton(list, 1).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.remark_input)).setText("Charged twice");
        remark.findViewById(R.id.submit_button).performClick();
        waitFor(() -> list.getAdapter() != shown);
        assertEquals("yes", server.bank().find("qrReceipts", "qrtId", "501").get(0).getString("disputed"));
        assertEquals("Charged twice", server.bank().find("qrReceipts", "qrtId", "501").get(0).getString("remarks"));
        assertEquals("Already Disputed", disputeButton(list, 1).getText().toString());

        dashboard.findViewById(R.id.no_upi_setup).performClick();
        waitFor(() -> "Report Downloaded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
        File report = new File(dashboard.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "QR_Report_T1001-01_"
                + ((TextView) dashboard.findViewById(R.id.fromDate)).getText() + "_" + ((TextView) dashboard.findViewById(R.id.toDate)).getText() + ".csv");
        assertTrue(new String(Files.readAllBytes(report.toPath()), "UTF-8").contains("QR2026000701"));
    }

    @Test
    public void aToDateBeforeTheFromDateIsRefused() throws Exception {
        Intent next = logIn(loginScreen(), "karimstore", "Shop@2026");
        MerchantDashboardActivity dashboard = Robolectric.buildActivity(MerchantDashboardActivity.class, next).setup().get();
        TextView toDate = dashboard.findViewById(R.id.toDate);
        String today = toDate.getText().toString();
        toDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        LocalDate yesterday = LocalDate.parse(today).minusDays(1);
        picker.updateDate(yesterday.getYear(), yesterday.getMonthValue() - 1, yesterday.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ToDate should be greater than FromDate", ShadowToast.getTextOfLatestToast());
        assertEquals(today, toDate.getText().toString());
    }
}
