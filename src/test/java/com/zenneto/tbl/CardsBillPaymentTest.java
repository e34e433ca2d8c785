package com.zenneto.tbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.auth.AppDataCache;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.banking.fundtransfer.CardFundTransferActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

/** The card bill types from api_bills_pay/getBillerInfo; a type opens the card transfer screen in bill mode. */
@RunWith(RobolectricTestRunner.class)
public class CardsBillPaymentTest {

    CardsBillPayment open(String cfId) throws Exception {
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        bank.prefs.putString("cfId", cfId);
        CardsBillPayment screen = Robolectric.buildActivity(CardsBillPayment.class).setup().get();
        BankSession.waitFor(() -> screen.billerList.getAdapter() != null && screen.billerList.getChildCount() == 2);
        return screen;
    }

    static TextView title(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(R.id.billerTitle);
    }

    @Test
    public void aBillTypeOpensTheCardTransferInBillModeWithItsCurrency() throws Exception {
        CardsBillPayment screen = open("CF5001");
        assertEquals("TBL Credit Card Bill (BDT)", title(screen.billerList, 0).getText().toString());
        for (int position = 0; position < 2; position++) {
            screen.billerList.getChildAt(position).findViewById(R.id.billerTypeContainer).performClick();
            Intent bill = shadowOf(screen).getNextStartedActivity();
            assertEquals(CardFundTransferActivity.class.getName(), bill.getComponent().getClassName());
            assertEquals(4, bill.getIntExtra("key_extra", 0));
            assertEquals(position == 0 ? "10" : "11", bill.getStringExtra("billerCode"));
            assertEquals(title(screen.billerList, position).getText().toString(), bill.getStringExtra("title"));
            assertEquals(position == 0 ? "BDT" : "USD", bill.getStringExtra("currency"));
        }
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSendsTheUserToLogIn() throws Exception {
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        bank.server.bank().endSession(BankSession.DEVICE);
        CardsBillPayment screen = Robolectric.buildActivity(CardsBillPayment.class).setup().get();
        BankSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        SweetAlertDialog failed = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("<p>" + screen.getString(R.string.msg_session_doesnt_match) + "</p>", failed.getContentText());
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());
        failed.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(EBLSKYActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCustomerWithoutAnAccountIsToldSoAndStays() throws Exception {
        CardsBillPayment screen = open("null");
        screen.billerList.getChildAt(0).findViewById(R.id.billerTypeContainer).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("You have no account number yet.", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertFalse(screen.isFinishing());
    }
}
