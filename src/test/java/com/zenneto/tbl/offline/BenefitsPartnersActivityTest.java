package com.zenneto.tbl.offline;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.products.ProductsCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BenefitsPartnersActivityTest {

    @Test
    public void itsRowsOpenTheBenefitAndPartnerCategories() throws Exception {
        PublicScreens.server();
        BenefitsPartnersActivity menu = Robolectric.buildActivity(BenefitsPartnersActivity.class,
                PublicScreens.fromLogin(R.id.img_Partners)).setup().get();
        ListView rows = menu.findViewById(R.id.partner_list);
        String[] types = {"benefit", "partner"};
        for (int row = 0; row < 2; row++) {
            shadowOf(rows).performItemClick(row);
            Intent next = shadowOf(menu).getNextStartedActivity();
            assertEquals(ProductsCategoryActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(types[row], next.getStringExtra("categoryType"));
            assertEquals(2, next.getIntExtra("fromIntent", 0));
        }
    }
}
