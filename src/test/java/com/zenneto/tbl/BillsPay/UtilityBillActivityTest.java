package com.zenneto.tbl.BillsPay;

import static com.zenneto.tbl.Network.BankSession.open;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

/** The utility menu (UtilitySection) from the home tile and a bill paid from an account (UtilityBillActivity) against the stub bank. */
@RunWith(RobolectricTestRunner.class)
public class UtilityBillActivityTest {

    BankSession bank;
    UtilitySection menu;

    @Before
    public void logIn() throws Exception {
        bank = new BankSession();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get();
        menu = Robolectric.buildActivity(UtilitySection.class, open(main, R.id.imgUtilitiesLayout)).setup().get();
    }

    @Test
    public void tilesOpenTheBillScreenByTypeTheComingSoonNoticeOrTheDashboard() {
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

    /** The DPDC tile's screen, its locations loaded, the savings account (the one source the login gives) picked. */
    UtilityBillActivity payDpdcBill(String amount) throws Exception {
        UtilityBillActivity screen = Robolectric.buildActivity(UtilityBillActivity.class, open(menu, R.id.layout_typeOne)).setup().get();
        Spinner locations = screen.findViewById(R.id.location_spinner);
        waitFor(() -> locations.getCount() == 4);
        Spinner sources = screen.findViewById(R.id.source_spinner);
        assertEquals(2, sources.getCount());
        sources.setSelection(1, false);
        locations.setSelection(1, false); // Dhanmondi
        ((EditText) screen.findViewById(R.id.bill_number_input)).setText("11223344");
        ((EditText) screen.findViewById(R.id.amount_input)).setText(amount);
        screen.findViewById(R.id.pay_button).performClick();
        waitFor(() -> screen.findViewById(R.id.message) != null && ((TextView) screen.findViewById(R.id.message)).length() > 0);
        return screen;
    }

    @Test
    public void aDpdcBillIsPaidFromTheAccountAndTheResultLeadsHome() throws Exception {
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
        UtilityBillActivity screen = Robolectric.buildActivity(UtilityBillActivity.class, open(menu, R.id.layout_typeTwo)).setup().get();
        screen.findViewById(R.id.pay_button).performClick();
        assertEquals("Please select an account", ShadowToast.getTextOfLatestToast());

        screen = payDpdcBill("1000");
        assertEquals("The amount does not match the bill (1250.00).\n Please try again later.",
                ((TextView) screen.findViewById(R.id.message)).getText().toString());
        assertEquals("125000.00", MobileRechargeNewTest.balance(bank));
        assertTrue(bank.server.bank().find("billPayments", null, null).isEmpty());
    }
}
