package com.zenneto.tbl.offline;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.contactcenter.AddressBookActivity;
import com.zenneto.tbl.offline.contactcenter.ComplaintCellActivity;
import com.zenneto.tbl.offline.contactcenter.ComplaintEmailActivity;
import com.zenneto.tbl.offline.contactcenter.ComplaintFeedbackActivity;
import com.zenneto.tbl.offline.contactcenter.ContactEBLActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest {

    @Test
    public void contactLeadsToTheAddressBookAndToComplaintsAndFeedback() throws Exception {
        PublicScreens.server();
        ContactEBLActivity contact = Robolectric.buildActivity(ContactEBLActivity.class,
                PublicScreens.fromLogin(R.id.img_contact_us)).setup().get();
        ListView menu = contact.findViewById(R.id.main_list);
        shadowOf(menu).performItemClick(0);
        PublicScreens.next(contact, AddressBookActivity.class);
        shadowOf(menu).performItemClick(1);
        ComplaintFeedbackActivity feedback = PublicScreens.next(contact, ComplaintFeedbackActivity.class);
        ListView options = feedback.findViewById(R.id.main_list);
        shadowOf(options).performItemClick(0);
        PublicScreens.next(feedback, ComplaintEmailActivity.class);
        shadowOf(options).performItemClick(1);
        PublicScreens.next(feedback, ComplaintCellActivity.class);
    }
}
