package com.zenneto.tbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.auth.AppDataCache;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.banking.banking.ShowAccountDetailsActivity;
import data.AccountItem;

/** The card list (each card's balance from the server), a card's details, and the account list. */
@RunWith(RobolectricTestRunner.class)
public class AccountCardListTest {

    /** The seeded customer logged in, with his accounts and card as the login lists them. */
    public static BankSession logIn() throws Exception {
        // FileProvider keeps each authority's folders from the first call; each test has new folders
        java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        AppDataCache cache = AppDataCache.getInstance();
        cache.addAccountRecord(new AccountItem("5001", "10110000012345", "SB", "Abdur Rahim", "BDT", "101", "Gulshan", "1", "1", "1", "account_number"));
        cache.addAccountRecord(new AccountItem("5001", "10110000067890", "CD", "Abdur Rahim", "BDT", "102", "Motijheel", "2", "1", "0", "account_number"));
        cache.addAccountRecord(new AccountItem("5001", "4111111111111111", "CC", "Abdur Rahim", "BDT", "101", "Gulshan", "C1", "1", "1", "credit_card"));
        return bank;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static AllAccountCardList list(String mode) throws Exception {
        AllAccountCardList screen = Robolectric.buildActivity(AllAccountCardList.class,
                new Intent().putExtra("AccOrCard", mode)).setup().get();
        await(() -> screen.recyclerView.getChildCount() > 0);
        return screen;
    }

    @Test
    public void theCardListShowsEachCardsBalanceAndItsDetailsTheLimitAndDues() throws Exception {
        logIn();
        AllAccountCardList screen = list("Card");
        View row = screen.recyclerView.getChildAt(0);
        assertEquals("Card No: Abdur Rahim", text(row, R.id.text_view_1));
        assertEquals("Credit Card", text(row, R.id.text_view_2));
        assertEquals("BDT 35,000.00", text(row, R.id.text_view_3));
        assertEquals("USD 0", text(row, R.id.text_view_4));

        row.findViewById(R.id.clickable_layout).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountCardDetails.class.getName(), opened.getComponent().getClassName());
        AccountCardDetails details = Robolectric.buildActivity(AccountCardDetails.class, opened).setup().get();
        await(() -> ((TextView) details.findViewById(R.id.creditLimitText)).length() > 0);
        assertEquals("35,000.00", ((TextView) details.findViewById(R.id.availableBalanceText)).getText().toString());
        assertEquals("4111111111111111", ((TextView) details.findViewById(R.id.bmb_accountNumber)).getText().toString());
        assertEquals("200000.0", ((TextView) details.findViewById(R.id.creditLimitText)).getText().toString());
        assertEquals("165000.0", ((TextView) details.findViewById(R.id.outStandingText)).getText().toString());
        assertEquals("8250.0", ((TextView) details.findViewById(R.id.minPayText)).getText().toString());
    }

    @Test
    public void theAccountListShowsTheAccountsAndOpensAStatement() throws Exception {
        logIn();
        AllAccountCardList screen = list("Acc");
        RecyclerView accounts = screen.recyclerView;
        assertEquals(2, accounts.getAdapter().getItemCount());
        View row = accounts.getChildAt(0);
        assertEquals("A/C No: 10110000012345", text(row, R.id.text_view_1));
        assertEquals("Savings Account", text(row, R.id.text_view_2));
        assertEquals("BDT 125,000.00", text(row, R.id.text_view_3b));
        row.findViewById(R.id.clickable_layout_2).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowAccountDetailsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("10110000012345", opened.getStringExtra("account_num"));
    }
}
