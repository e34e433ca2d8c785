package com.zenneto.tbl.offline;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.benefits.BenefitsActivity;
import com.zenneto.tbl.offline.benefits.BenifitsPartnerDetailActivity;
import com.zenneto.tbl.offline.partners.PartnerDetailActivity;
import com.zenneto.tbl.offline.partners.PartnersActivity;
import com.zenneto.tbl.offline.products.ProductsCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PartnersAndBenefitsTest {

    /** The login screen's Partners link, a row of its menu, then the first (leaf) category of the list it opens. */
    static <T extends Activity> T firstCategoryOf(int row, Class<T> type) throws Exception {
        BenefitsPartnersActivity menu = Robolectric.buildActivity(BenefitsPartnersActivity.class,
                PublicScreens.fromLogin(R.id.img_Partners)).setup().get();
        shadowOf((ListView) menu.findViewById(R.id.partner_list)).performItemClick(row);
        ProductsCategoryActivity categories = PublicScreens.next(menu, ProductsCategoryActivity.class);
        ListView list = categories.findViewById(R.id.list_view_products_category);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        return PublicScreens.next(categories, type);
    }

    @Test
    public void discountPartnerWithItsLogoDetailsAndCall() throws Exception {
        PublicScreens.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        BenefitsActivity benefits = firstCategoryOf(0, BenefitsActivity.class); // Restaurants
        ListView list = benefits.findViewById(R.id.benefits_list);
        // The first partner has no logo: the others' are still loaded, and the list shown.
        waitFor(() -> list.getAdapter() != null);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Spice Garden", ((TextView) row.findViewById(R.id.partner_name)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.partner_logo)).getDrawable());

        shadowOf(list).performItemClick(1);
        BenifitsPartnerDetailActivity detail = PublicScreens.next(benefits, BenifitsPartnerDetailActivity.class);
        assertEquals("15%", ((TextView) detail.findViewById(R.id.benefit_percentage)).getText().toString());
        assertEquals("12 Lake Road\nDhaka", ((TextView) detail.findViewById(R.id.benefit_address)).getText().toString());
        detail.findViewById(R.id.benefit_call).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01711000001", call.getDataString());
        detail.findViewById(R.id.benefit_website).performClick();
        assertEquals("http://spicegarden.example", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void emiPartnerDetailsAndWebsite() throws Exception {
        PublicScreens.server();
        PartnersActivity partners = firstCategoryOf(1, PartnersActivity.class); // Electronics
        ListView list = partners.findViewById(R.id.partnersList);
        waitFor(() -> list.getAdapter() != null);

        shadowOf(list).performItemClick(0);
        PartnerDetailActivity detail = PublicScreens.next(partners, PartnerDetailActivity.class);
        assertEquals("12 months", ((TextView) detail.findViewById(R.id.offer_tenor_name_textview)).getText().toString());
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.dates_layout).getVisibility());
        assertEquals("0% interest", ((TextView) detail.findViewById(R.id.offer_remarks_name_textview)).getText().toString());
        detail.findViewById(R.id.website_button).performClick();
        assertEquals("https://gadgethouse.example", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
