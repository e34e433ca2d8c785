package com.zenneto.tbl.BillsPay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

/** The utility menu (UtilitySection) and a bill paid from an account (UtilityBillActivity) against the stub bank. */
@RunWith(RobolectricTestRunner.class)
public class UtilityBillActivityTest {

    @Test
    public void tilesOpenTheBillScreenByTypeTheComingSoonNoticeOrTheDashboard() {
        UtilitySection menu = Robolectric.buildActivity(UtilitySection.class).setup().get();
        int[][] tiles = {{R.id.layout_typeOne, 1}, {R.id.layout_typeTwo, 2}, {R.id.layout_typeFive, 5}};
        for (int[] tile : tiles) {
            menu.findViewById(tile[0]).performClick();
            Intent bill = shadowOf(menu).getNextStartedActivity();
            assertEquals(UtilityBillActivity.class.getName(), bill.getComponent().getClassName());
            assertEquals(tile[1], bill.getIntExtra("type", 0));
        }
        menu.findViewById(R.id.layout_comingSoonOne).performClick();
        assertEquals("Coming Soon", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        menu.findViewById(R.id.layout_dashboard).performClick();
        Intent browser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://ibas.finance.gov.bd/acs/general/sales#/home/dashboard"), browser.getData());
    }

    UtilityBillActivity payDpdcBill(String amount) throws Exception {
        UtilityBillActivity screen = Robolectric.buildActivity(UtilityBillActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        Spinner locations = screen.findViewById(R.id.location_spinner);
        MobileRechargeNewTest.await(() -> locations.getCount() == 4);
        ((Spinner) screen.findViewById(R.id.source_spinner)).setSelection(1);
        locations.setSelection(1); // Dhanmondi
        ((EditText) screen.findViewById(R.id.bill_number_input)).setText("11223344");
        ((EditText) screen.findViewById(R.id.amount_input)).setText(amount);
        screen.findViewById(R.id.pay_button).performClick();
        MobileRechargeNewTest.await(() -> screen.findViewById(R.id.message) != null
                && ((TextView) screen.findViewById(R.id.message)).length() > 0);
        return screen;
    }

    @Test
    public void aDpdcBillIsPaidFromTheAccountAndTheResultLeadsHome() throws Exception {
        BankSession bank = MobileRechargeNewTest.logIn();
        UtilityBillActivity screen = payDpdcBill("1250.00");
        String reference = bank.server.bank().find("billPayments", "entity_number", "11223344").get(0).getString("reference");
        assertEquals("Request is being processed Successfully!!!", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("Bill amount 1250.00 is paid.\nReference No: " + reference,
                ((TextView) screen.findViewById(R.id.message)).getText().toString());
        assertEquals("123750.00", MobileRechargeNewTest.balance(bank));

        screen.findViewById(R.id.button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongAmountOrAMissingFieldPaysNothing() throws Exception {
        BankSession bank = MobileRechargeNewTest.logIn();
        UtilityBillActivity screen = Robolectric.buildActivity(UtilityBillActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        screen.findViewById(R.id.pay_button).performClick();
        assertEquals("Please select an account", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        screen = payDpdcBill("1000");
        assertEquals("The amount does not match the bill (1250.00).\n Please try again later.",
                ((TextView) screen.findViewById(R.id.message)).getText().toString());
        assertEquals("125000.00", MobileRechargeNewTest.balance(bank));
        assertTrue(bank.server.bank().find("billPayments", null, null).isEmpty());
    }
}
