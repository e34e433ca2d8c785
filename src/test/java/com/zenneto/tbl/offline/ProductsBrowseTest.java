package com.zenneto.tbl.offline;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.products.ProductApplyActivity;
import com.zenneto.tbl.offline.products.ProductDetailsActivity;
import com.zenneto.tbl.offline.products.ProductsActivity;
import com.zenneto.tbl.offline.products.ProductsCategoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.auth.CategoryItem;

@RunWith(RobolectricTestRunner.class)
public class ProductsBrowseTest {

    @Test
    public void categoriesToSubCategoriesToAProductsDetailsAndItsApplyForm() throws Exception {
        PublicScreens.server();
        ProductApplyActivity apply = easySavingsApplyForm();
        assertEquals("Easy Savings", ((EditText) apply.findViewById(R.id.txtMsg)).getText().toString());
    }

    /** From the login screen's Products link, Deposits > Savings Accounts > Easy Savings's details and its Apply. */
    static ProductApplyActivity easySavingsApplyForm() throws Exception {
        ProductsCategoryActivity categories = Robolectric.buildActivity(ProductsCategoryActivity.class,
                PublicScreens.fromLogin(R.id.img_products)).setup().get();
        ListView list = categories.findViewById(R.id.list_view_products_category);
        waitFor(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        waitFor(() -> ((CategoryItem) list.getAdapter().getItem(0)).getName().equals("Savings Accounts"));
        assertEquals("Deposits", ((TextView) categories.findViewById(R.id.tv_label)).getText().toString());

        shadowOf(list).performItemClick(0);
        ProductsActivity products = PublicScreens.next(categories, ProductsActivity.class);
        ListView productList = products.findViewById(R.id.product_list);
        waitFor(() -> productList.getAdapter() != null);
        shadowOf(productList).performItemClick(0);
        waitFor(() -> shadowOf(products).peekNextStartedActivity() != null);
        ProductDetailsActivity details = PublicScreens.next(products, ProductDetailsActivity.class);
        WebView description = (WebView) ((ViewGroup) details.findViewById(R.id.info_container1)).getChildAt(0);
        assertEquals("<p>Open with <b>500</b> Tk. Interest is paid every month.</p>",
                shadowOf(description).getLastLoadDataWithBaseURL().data);

        details.findViewById(R.id.apply_btn3).performClick();
        return PublicScreens.next(details, ProductApplyActivity.class);
    }
}
