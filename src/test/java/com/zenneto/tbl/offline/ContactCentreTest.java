package com.zenneto.tbl.offline;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.contactcenter.AddressBookActivity;
import com.zenneto.tbl.offline.contactcenter.ComplaintCellActivity;
import com.zenneto.tbl.offline.contactcenter.ComplaintEmailActivity;
import com.zenneto.tbl.offline.contactcenter.ComplaintFeedbackActivity;
import com.zenneto.tbl.offline.contactcenter.ContactEBLActivity;
import com.zenneto.tbl.offline.contactcenter.PhoneBookActivity;
import com.zenneto.tbl.offline.contactcenter.PhoneBookOfficesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.auth.AppDataCache;
import core.PhoneBookEntry;

@RunWith(RobolectricTestRunner.class)
public class ContactCentreTest {

    /** The screen a row of a contact menu (ContactEBLActivity's, ComplaintFeedbackActivity's) opens. */
    static <T extends Activity> T row(Activity menu, int row, Class<T> type) {
        shadowOf((ListView) menu.findViewById(R.id.main_list)).performItemClick(row);
        return PublicScreens.next(menu, type);
    }

    /** The contact centre, opened by the login screen's Contact link. */
    static ContactEBLActivity contact() throws InterruptedException {
        return Robolectric.buildActivity(ContactEBLActivity.class, PublicScreens.fromLogin(R.id.img_contact_us)).setup().get();
    }

    @Test
    public void addressBookListsBranchesOfARegionAndTheOffices() throws Exception {
        PublicScreens.server();
        AddressBookActivity book = row(contact(), 0, AddressBookActivity.class);
        book.findViewById(R.id.associationTypeRL).performClick();
        PhoneBookActivity branches = PublicScreens.next(book, PhoneBookActivity.class);
        ((Spinner) branches.findViewById(R.id.spinner_region)).setSelection(2);
        ListView list = branches.findViewById(R.id.existing_list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("01711000041", ((PhoneBookEntry) list.getAdapter().getItem(0)).getMobile());

        book.findViewById(R.id.branchHeadTypeRL).performClick();
        PhoneBookOfficesActivity offices = PublicScreens.next(book, PhoneBookOfficesActivity.class);
        ListView officeList = offices.findViewById(R.id.existing_list);
        waitFor(() -> officeList.getAdapter() != null);
        assertEquals("Head Office", ((PhoneBookEntry) officeList.getAdapter().getItem(0)).getName());
    }

    @Test
    public void complaintCellListsItsContactsToCall() throws Exception {
        PublicScreens.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        ComplaintCellActivity cell = row(row(contact(), 1, ComplaintFeedbackActivity.class), 1, ComplaintCellActivity.class);
        ListView list = cell.findViewById(R.id.main_list);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        Intent call = shadowOf(cell).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01711000061", call.getDataString());
    }

    @Test
    public void complaintEmailChecksEachFieldThenOpensTheMail() throws Exception {
        AppDataCache.getInstance().clearAll(); // nobody logged in (the cache is static: an earlier test's login stays in it)
        PublicScreens.server();
        ComplaintEmailActivity form = row(row(contact(), 1, ComplaintFeedbackActivity.class), 0, ComplaintEmailActivity.class);
        form.findViewById(R.id.btn_signIn).performClick();
        assertEquals("Please Select an Complaint Type", ShadowToast.getTextOfLatestToast());
        ((Spinner) form.findViewById(R.id.complaint_type)).setSelection(1);
        int[] fields = {R.id.ret_user_name, R.id.description, R.id.fullName, R.id.accountNo, R.id.mobileNo};
        String[] errors = {"User id is required!", "Message is required!", "Account Name is required!",
                "Account No is required!", "Mobile No is required!"};
        for (int i = 0; i < fields.length; i++) {
            form.findViewById(R.id.btn_signIn).performClick();
            EditText field = form.findViewById(fields[i]);
            assertEquals(errors[i], field.getError().toString());
            field.setText("1234");
        }
        form.findViewById(R.id.btn_signIn).performClick();
        Intent email = shadowOf(form).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("complaints@tbl.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Acme-Pay Service", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
