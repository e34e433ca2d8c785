package com.zenneto.tbl;

import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.banking.banking.ShowAccountDetailsActivity;

/** From the main screen as rahim01: the Accounts tile's list (each account's balance from the server) and a row's
 * statement screen; the Card List tile's card, its details and its statement. */
@RunWith(RobolectricTestRunner.class)
public class AccountCardListTest {

    static Intent mainScreen;

    /** The seeded customer logged in through the login screen, which keeps his accounts from the bank's answer. */
    public static BankSession logIn() throws Exception {
        BankSession bank = new BankSession();
        mainScreen = bank.logInAsTheApp();
        return bank;
    }

    /** The main screen that the login opened. */
    public static MainActivity main() throws Exception {
        logIn();
        return Robolectric.buildActivity(MainActivity.class, mainScreen).setup().get();
    }

    /** The Accounts tile tapped: its list, once the server's balances are in. */
    public static ListView accounts(MainActivity main) throws Exception {
        main.findViewById(R.id.imgAccountLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = main.findViewById(R.id.card_list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    public static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void theAccountsTileListsEachAccountWithItsBalanceAndARowOpensItsStatement() throws Exception {
        MainActivity main = main();
        ListView list = accounts(main);
        assertEquals(2, list.getCount());
        assertEquals("A/C No: 10110000012345\nSavings Account\nBDT 125,000.00", list.getItemAtPosition(0).toString());
        assertEquals("A/C No: 10110000067890\nCurrent Account\nBDT 40,250.50", list.getItemAtPosition(1).toString());
        list.performItemClick(null, 1, 1);
        Intent opened = nextStarted(main);
        assertEquals(ShowAccountDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10110000067890", opened.getStringExtra("account_num"));
        assertFalse(opened.getBooleanExtra("isCard", true));
        assertEquals("A/C No: 10110000067890", opened.getStringExtra("header"));
    }

    @Test
    public void aCardsDetailsShowItsAvailableBalanceAndItsStatement() throws Exception {
        MainActivity main = main();
        AllAccountCardList cards = Robolectric.buildActivity(AllAccountCardList.class,
                BankSession.open(main, R.id.imgCardListLayout)).setup().get();
        waitFor(() -> cards.recyclerView.getChildCount() > 0);
        View row = cards.recyclerView.getChildAt(0);
        assertEquals("BDT 35,000.00", text(row, R.id.text_view_3));
        row.findViewById(R.id.clickable_layout).performClick();
        AccountCardDetails details = Robolectric.buildActivity(AccountCardDetails.class, nextStarted(cards)).setup().get();
        View shown = details.findViewById(android.R.id.content);
        waitFor(() -> text(shown, R.id.creditLimitText).length() > 0);
        assertTrue(details.findViewById(R.id.availableBalanceText).isShown());
        assertEquals("35,000.00", text(shown, R.id.availableBalanceText));
        assertEquals("200000.0", text(shown, R.id.creditLimitText));

        ShowAccountDetailsActivity statement = Robolectric.buildActivity(ShowAccountDetailsActivity.class,
                BankSession.open(details, R.id.viewDetailButton)).setup().get();
        RecyclerView lines = statement.findViewById(R.id.recycler_view);
        waitFor(() -> lines.getChildCount() > 0);
        assertEquals("Card No: Abdur Rahim", ((TextView) statement.findViewById(R.id.ac_number_tv)).getText().toString());
        assertEquals("Grocery", text(lines.getChildAt(0), R.id.entry_narration));
        assertEquals("BDT 3500.00 DR", text(lines.getChildAt(0), R.id.entry_amount));
        assertFalse(statement.findViewById(R.id.fd_button).isShown());
    }
}
