package com.zenneto.tbl.banking.banking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.TransferFixture;

/** The bKash, Nagad and TAP tiles: the hub's saved wallets, the source's balance, checks, confirm, the OTP, the transfer. */
@RunWith(RobolectricTestRunner.class)
public class BkashFundTransferTest {

    TransferFixture fixture;

    /** From the tile: the hub, its saved wallets, the first one's form from the source with the amount, continued. */
    private BkashFundTransfer fillForm(int tile, String source, String shownBalance, String amount) throws Exception {
        fixture = new TransferFixture();
        BkashActivity hub = fixture.open(tile, BkashActivity.class);
        hub.findViewById(R.id.layout_view).performClick();
        BkashBeneficiaryManage list = Robolectric.buildActivity(BkashBeneficiaryManage.class, BankSession.nextStarted(hub)).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view_beneficiaries);
        BankSession.waitFor(() -> rows.getChildCount() > 0);
        rows.getChildAt(0).findViewById(R.id.itemLayout).performClick();
        BkashFundTransfer screen = Robolectric.buildActivity(BkashFundTransfer.class, BankSession.nextStarted(list)).setup().get();
        TransferFixture.pick(screen.findViewById(R.id.srcAcc2), source);
        TextView balance = screen.findViewById(R.id.bFee);
        BankSession.waitFor(() -> balance.getText().toString().contains(shownBalance));
        ((EditText) screen.findViewById(R.id.amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.narration3)).setText("Family");
        screen.findViewById(R.id.otpViaSs).performClick();
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    /** Confirms, enters the bank's OTP and returns the receipt. */
    private Intent pay(BkashFundTransfer screen) throws Exception {
        screen.findViewById(R.id.submit3).performClick();
        return fixture.confirmOtp(BankSession.nextStarted(screen), fixture.otp());
    }

    @Test
    public void transferToAWalletDebitsTheSourceAndIsInTheHistory() throws Exception {
        BkashFundTransfer screen = fillForm(R.id.imgBkashLayout, TransferFixture.SAVINGS, "125,000.00", "1500");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.confirm).getVisibility());
        assertEquals("y", pay(screen).getStringExtra("isSuccess"));
        assertEquals(125000 - 1500, fixture.balance(TransferFixture.SAVINGS), 0.001);
        assertEquals("01712345678 1500.00", fixture.lastInHistory(R.id.tab_transfer_history, 4));
    }

    @Test
    public void aWalletNumberNotOfDigitsAWrongOtpOrAnAmountAboveTheBalanceIsRefused() throws Exception {
        BkashFundTransfer screen = fillForm(R.id.imgBkashLayout, TransferFixture.SAVINGS, "125,000.00", "200000");
        EditText wallet = screen.findViewById(R.id.accNumber2);
        wallet.setText("01712-45678");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Please Input Valid bKash Number", ShadowToast.getTextOfLatestToast());
        wallet.setText("01712345678");
        screen.findViewById(R.id.submit).performClick();
        screen.findViewById(R.id.submit3).performClick();
        Intent otpIntent = BankSession.nextStarted(screen);
        String right = fixture.otp();
        Intent wrong = fixture.confirmOtp(otpIntent, right.equals("123456") ? "654321" : "123456");
        assertEquals("Invalid OTP.", wrong.getStringExtra("message"));
        Intent above = fixture.confirmOtp(otpIntent, right);
        assertEquals("Insufficient balance.", above.getStringExtra("message"));
        assertEquals(125000, fixture.balance(TransferFixture.SAVINGS), 0.001);
    }

    @Test
    public void fromACreditCardItsBalanceTheFeeAndVatAreShownAndCharged() throws Exception {
        BkashFundTransfer screen = fillForm(R.id.imgBkashLayout, TransferFixture.CARD, "35,000.00", "1000");
        assertEquals("BDT 35,000.00", ((TextView) screen.findViewById(R.id.tvBal)).getText().toString());
        assertEquals("BDT 15.0", ((TextView) screen.findViewById(R.id.charge)).getText().toString());
        assertEquals("BDT 2.25", ((TextView) screen.findViewById(R.id.vat)).getText().toString());
        assertEquals("BDT 1,017.25", ((TextView) screen.findViewById(R.id.amt)).getText().toString());
        assertEquals("y", pay(screen).getStringExtra("isSuccess"));
        assertEquals(35000 - 1017.25, fixture.balance(TransferFixture.CARD), 0.001);
    }

    @Test
    public void nagadTransferDebitsTheSavingsAndIsInTheHistory() throws Exception {
        assertEquals("y", pay(fillForm(R.id.imgNagadLayout, TransferFixture.SAVINGS, "125,000.00", "800")).getStringExtra("isSuccess"));
        assertEquals(125000 - 800, fixture.balance(TransferFixture.SAVINGS), 0.001);
        assertEquals("01822334455 800.00", fixture.lastInHistory(R.id.tab_transfer_history, 5));
    }

    @Test
    public void tapTransferDebitsTheSavingsAndIsInTheHistory() throws Exception {
        assertEquals("y", pay(fillForm(R.id.imgTapPayLayout, TransferFixture.SAVINGS, "125,000.00", "600")).getStringExtra("isSuccess"));
        assertEquals(125000 - 600, fixture.balance(TransferFixture.SAVINGS), 0.001);
        assertEquals("01912345678 600.00", fixture.lastInHistory(R.id.tab_transfer_history, 6));
    }
}
