package com.zenneto.tbl.BillsPay;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adapters2.ItemListAdapter;
import app.binding.ProfileBinding;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.SuccessFailedActivity;

/** Mobile top-up (MobileRechargeNew) from the home tile against the stub bank: the form, its checks, the summary, the payment, the result. */
@RunWith(RobolectricTestRunner.class)
public class MobileRechargeNewTest {

    static final String ACCOUNT = "10110000012345";
    BankSession bank;
    MainActivity main;

    public static String balance(BankSession bank) {
        return bank.server.bank().find("accounts", "accNo", ACCOUNT).get(0).optString("balance");
    }

    @Before
    public void setUp() throws Exception {
        bank = new BankSession();
        main = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get();
    }

    ActivityController<MobileRechargeNew> controller;

    MobileRechargeNew open() throws Exception {
        controller = Robolectric.buildActivity(MobileRechargeNew.class, BankSession.open(main, R.id.imgBillPayLayout)).setup();
        return controller.get();
    }

    /** The screen with the savings account picked, the one source the login gives; its balance from the bank. */
    MobileRechargeNew openWithSource() throws Exception {
        MobileRechargeNew screen = open();
        assertEquals(2, screen.formBinding.genderSpinner.getCount());
        screen.formBinding.genderSpinner.setSelection(1, false);
        waitFor(() -> screen.formBinding.titleLabel.getText().toString().equals("BDT 125,000.00"));
        return screen;
    }

    /** Types the number, picks the connection type in the sheet, types the amount, accepts the MNP warning. */
    void fillAndConfirm(MobileRechargeNew screen, String number, String amount) throws Exception {
        ProfileBinding form = screen.formBinding;
        form.phoneInput.setText(number);
        form.emailInput.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BillsPayTypeSheet sheet = (BillsPayTypeSheet) screen.getSupportFragmentManager().findFragmentByTag("BottomSheet");
        ListView options = sheet.getView().findViewById(R.id.option_list);
        options.performItemClick(null, 0, 0); // Prepaid
        form.nameInput.setText(amount);
        form.saveButton.performClick();
        SweetAlertDialog warning = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("MNP number not allowed to mobile recharge. Do you want to proceed next?", warning.getContentText());
        warning.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void topUpShowsItsSummaryPaysFromTheAccountAndShowsTheResult() throws Exception {
        MobileRechargeNew screen = openWithSource();
        fillAndConfirm(screen, "01711000001", "500");
        assertEquals("Grameen Phone", screen.formBinding.addressInput.getText().toString());
        assertEquals("Prepaid", screen.formBinding.emailInput.getText().toString());

        ItemListAdapter summary = (ItemListAdapter) screen.confirmBinding.summaryList.getAdapter();
        assertEquals(8, summary.getItemCount());
        assertEquals("124500", screen.summaryItems.get(6).getValue());

        screen.confirmBinding.confirmButton.performClick();
        Intent result = BankSession.nextStarted(screen);
        assertEquals(SuccessFailedActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("y", result.getStringExtra("isSuccess"));
        assertEquals("GP", result.getStringExtra("mobile_operator"));
        assertEquals("124500.00", balance(bank));
        JSONObject payment = bank.server.bank().find("billPayments", "entity_number", "01711000001").get(0);
        assertEquals("top_up", payment.getString("utility"));
        assertEquals(payment.getString("reference"), result.getStringExtra("transactionRefNo"));

        SuccessFailedActivity done = Robolectric.buildActivity(SuccessFailedActivity.class, result).setup().get();
        assertEquals("Success!!!", ((TextView) done.findViewById(R.id.message_text)).getText().toString());
        assertTrue(((TextView) done.findViewById(R.id.details_text)).getText().toString()
                .contains("Reference No: " + payment.getString("reference")));
        done.findViewById(R.id.done_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void formChecksComeBeforeTheServerWhichRefusesNumbersAndAmountsOutsideItsRules() throws Exception {
        MobileRechargeNew screen = open();
        screen.formBinding.saveButton.performClick();
        assertEquals("Please select an account", ShadowToast.getTextOfLatestToast());
        screen.formBinding.phoneInput.setText("0121");
        assertEquals("Please Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
        assertEquals("", screen.formBinding.phoneInput.getText().toString());

        screen = openWithSource();
        fillAndConfirm(screen, "01711000001", ".");
        assertEquals("Please wait for the balance and input a valid amount", ShadowToast.getTextOfLatestToast());

        screen = openWithSource();
        screen.formBinding.phoneInput.setText("01811000002");
        screen.formBinding.saveButton.performClick();
        assertEquals("Please select connection type", ShadowToast.getTextOfLatestToast());
        // the sheet of connection types, open as the screen is made again, comes back with the number's options
        screen.formBinding.emailInput.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MobileRechargeNew again = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        BillsPayTypeSheet sheet = (BillsPayTypeSheet) again.getSupportFragmentManager().findFragmentByTag("BottomSheet");
        assertEquals(2, ((ListView) sheet.getView().findViewById(R.id.option_list)).getCount());

        for (String[] entry : new String[][]{{"0171100000", "500", "Please enter a valid 11 digit mobile number."},
                {"01711000001", "5", "The top-up amount must be from 10 to 1000 Taka."},
                {"01711000001", "1500", "The top-up amount must be from 10 to 1000 Taka."}}) {
            MobileRechargeNew form = openWithSource();
            fillAndConfirm(form, entry[0], entry[1]);
            form.confirmBinding.confirmButton.performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                    && "Failed!!".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
            assertEquals(entry[2], ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
            assertNull(shadowOf(form).getNextStartedActivity());
        }
        assertEquals("125000.00", balance(bank));
    }

    @Test
    public void numberPickedFromContactsFillsTheFormAndItsOperator() throws Exception {
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        MobileRechargeNew screen = open();
        screen.formBinding.iconView.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
        assertEquals("01811000002", screen.formBinding.phoneInput.getText().toString());
        assertEquals("Robi", screen.formBinding.addressInput.getText().toString());

        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "8")));
        assertEquals("Please Select Valid Phone Number", ShadowToast.getTextOfLatestToast());
        assertEquals("", screen.formBinding.phoneInput.getText().toString());
        assertFalse(screen.isFinishing());
    }

    /** The phone's contacts: contact 7 has a Robi number written the international way, contact 8 a landline. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                cursor.addRow(new Object[]{args[0].equals("7") ? "+880 1811-000002" : "02 9555555"});
            } else {
                cursor.addRow(new Object[]{uri.getLastPathSegment()});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
