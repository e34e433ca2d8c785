package com.zenneto.tbl.banking.fundtransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.FundTransferOtpActivity;
import com.zenneto.tbl.banking.TransferFixture;

/** The home tiles Own Account Transfer and TBL Account Transfer (CardFundTransferActivity), paid from the savings. */
@RunWith(RobolectricTestRunner.class)
public class CardFundTransferActivityTest {

    @Test
    public void ownAccountTransferMovesMoneyBetweenTheTwoAccountsAndIsInTheHistory() throws Exception {
        TransferFixture fixture = new TransferFixture();
        CardFundTransferActivity screen = fixture.open(R.id.imgOwnAccountTransferLayout, CardFundTransferActivity.class);
        TransferFixture.payFromSavings(screen, "5000");
        assertEquals("y", fixture.confirmOtpFor(screen).getStringExtra("isSuccess"));
        assertEquals(125000 - 5000, fixture.balance(TransferFixture.SAVINGS), 0.001);
        assertEquals(40250.50 + 5000, fixture.balance(TransferFixture.CURRENT), 0.001);
        assertEquals(TransferFixture.CURRENT + " 5000.00", fixture.lastInHistory(R.id.tab_transfer_history, 1));
    }

    @Test
    public void tblTransferToABeneficiaryGoesThroughTheOtpScreen() throws Exception {
        TransferFixture fixture = new TransferFixture();
        CardFundTransferActivity screen = fixture.open(R.id.imgTblTransferLayout, CardFundTransferActivity.class);
        TransferFixture.payFromSavings(screen, "700");
        Intent otpIntent = BankSession.nextStarted(screen);
        assertEquals(FundTransferOtpActivity.class.getName(), otpIntent.getComponent().getClassName());
        assertFalse("the OTP comes by SMS only", ShadowToast.showedToast("OTP: " + fixture.otp()));
        assertEquals("y", fixture.confirmOtp(otpIntent, fixture.otp()).getStringExtra("isSuccess"));
        assertEquals(125000 - 700, fixture.balance(TransferFixture.SAVINGS), 0.001);
        assertEquals(9800 + 700, fixture.balance("20210000011111"), 0.001);
    }
}
