package com.zenneto.tbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.auth.AppDataCache;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.banking.TransferFixture;
import com.zenneto.tbl.banking.fundtransfer.CardFundTransferActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

/** The Card Bill Payment tile: the bill types from api_bills_pay/getBillerInfo; the BDT bill paid from the savings. */
@RunWith(RobolectricTestRunner.class)
public class CardsBillPaymentTest {

    /** Taps the tile, then the BDT bill type; returns the bill screen it opens. */
    static CardFundTransferActivity openBdtBill(TransferFixture fixture) throws Exception {
        CardsBillPayment types = fixture.open(R.id.imgCardPayLayout, CardsBillPayment.class);
        BankSession.waitFor(() -> types.billerList.getChildCount() == 2);
        assertEquals("TBL Credit Card Bill (BDT)",
                ((TextView) types.billerList.getChildAt(0).findViewById(R.id.billerTitle)).getText().toString());
        types.billerList.getChildAt(0).findViewById(R.id.billerTypeContainer).performClick();
        return Robolectric.buildActivity(CardFundTransferActivity.class, BankSession.nextStarted(types)).setup().get();
    }

    @Test
    public void aBdtCardBillPaysTheCardAndIsInTheHistoryAndARefusalNamesItsCurrency() throws Exception {
        TransferFixture fixture = new TransferFixture();
        CardFundTransferActivity bill = openBdtBill(fixture);
        TransferFixture.payFromSavings(bill, "200000");
        Intent refused = fixture.confirmOtpFor(bill);
        assertEquals("Insufficient balance.", refused.getStringExtra("message"));
        assertEquals("Card Bill Payment BDT", refused.getStringExtra("type"));

        bill = openBdtBill(fixture);
        TransferFixture.payFromSavings(bill, "3500");
        Intent receipt = fixture.confirmOtpFor(bill);
        assertEquals("y", receipt.getStringExtra("isSuccess"));
        assertEquals("Card Bill Payment BDT", receipt.getStringExtra("type"));
        assertEquals(125000 - 3500, fixture.balance(TransferFixture.SAVINGS), 0.001);
        assertEquals(35000 + 3500, fixture.balance(TransferFixture.CARD), 0.001); // what may be spent rises
        assertEquals(TransferFixture.CARD + " 3500.00", fixture.lastInHistory(R.id.tab_bill_history, 4));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsSendsTheUserToLogIn() throws Exception {
        TransferFixture fixture = new TransferFixture();
        fixture.bank().server.bank().endSession(BankSession.DEVICE);
        CardsBillPayment screen = fixture.open(R.id.imgCardPayLayout, CardsBillPayment.class);
        String expired = "<p>" + screen.getString(R.string.msg_session_doesnt_match) + "</p>";
        BankSession.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && expired.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(EBLSKYActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
