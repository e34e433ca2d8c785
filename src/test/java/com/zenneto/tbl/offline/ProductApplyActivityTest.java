package com.zenneto.tbl.offline;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.products.ProductApplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class ProductApplyActivityTest {

    @Test
    public void applyChecksItsFieldsThenTheServerRecordsTheRequest() throws Exception {
        BankServer server = PublicScreens.server();
        ProductApplyActivity screen = ProductsBrowseTest.easySavingsApplyForm();

        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Name field is required!", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.txtName)).setText("Rina Das");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Contact field is required!", ShadowToast.getTextOfLatestToast());
        ((EditText) screen.findViewById(R.id.txtNumber)).setText("01711000099");
        screen.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Email field is required!", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.emailTo)).setText("rina@example.com");
        screen.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("Success!!!", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
        assertEquals("Easy Savings", server.bank().find("productRequests", "name", "Rina Das").get(0).getString("product_name"));
    }
}
