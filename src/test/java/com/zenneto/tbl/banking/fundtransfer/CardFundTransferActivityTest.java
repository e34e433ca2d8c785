package com.zenneto.tbl.banking.fundtransfer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.FundTransferOtpActivity;
import com.zenneto.tbl.banking.TransferFixture;
import app.auth.AppDataCache;
import data.AccountItem;

/** CardFundTransferActivity's four modes: own account (3), TBL beneficiary (0), card bill (4), card-to-card (2). */
@RunWith(RobolectricTestRunner.class)
public class CardFundTransferActivityTest {

    /** Picks source 1 and destination 1, fills the form, continues to the summary and asks for the OTP. */
    private Intent transfer(int mode, String amount) throws Exception {
        Intent intent = new Intent().putExtra("key_extra", mode).putExtra("title", "Transfer").putExtra("billerCode", "10")
                .putExtra("currency", "BDT");
        CardFundTransferActivity screen = Robolectric.buildActivity(CardFundTransferActivity.class, intent).setup().get();
        Spinner destination = screen.findViewById(R.id.destination_account_spinner);
        ((Spinner) screen.findViewById(R.id.source_account_spinner)).setSelection(1);
        TextView balance = screen.findViewById(R.id.txt_1);
        BankSession.waitFor(() -> balance.getText().toString().contains("125") && destination.getCount() > 1);
        destination.setSelection(1);
        BankSession.waitFor(() -> true);
        ((EditText) screen.findViewById(R.id.amount_et)).setText(amount);
        ((EditText) screen.findViewById(R.id.narration_et)).setText("Savings");
        screen.findViewById(R.id.sms_icon).performClick();
        screen.findViewById(R.id.btn_continue).performClick();
        screen.findViewById(R.id.btn_confirm).performClick();
        Intent otp = BankSession.nextStarted(screen);
        if (mode == 0) {
            return otp;
        }
        // the other modes take the OTP from RegisterOTPActivity's result
        shadowOf(screen).receiveResult(otp, Activity.RESULT_OK,
                new Intent().putExtra("otpResult", fixture.otp()));
        return BankSession.nextStarted(screen);
    }

    private TransferFixture fixture;

    @Test
    public void ownAccountTransferMovesMoneyBetweenTheTwoAccounts() throws Exception {
        fixture = new TransferFixture();
        Intent receipt = transfer(3, "5000");
        assertEquals("y", receipt.getStringExtra("isSuccess"));
        assertEquals(125000 - 5000, fixture.balance(TransferFixture.SAVINGS), 0.001);
        assertEquals(40250.50 + 5000, fixture.balance(TransferFixture.CURRENT), 0.001);
    }

    @Test
    public void tblTransferToABeneficiaryGoesThroughTheOtpScreen() throws Exception {
        fixture = new TransferFixture();
        Intent otpIntent = transfer(0, "700");
        assertEquals(FundTransferOtpActivity.class.getName(), otpIntent.getComponent().getClassName());
        assertEquals("fund_transfer/inter_bank_transfer", otpIntent.getStringExtra("url"));
        assertEquals("y", fixture.confirmOtp(otpIntent, fixture.otp()).getStringExtra("isSuccess"));
        assertEquals(125000 - 700, fixture.balance(TransferFixture.SAVINGS), 0.001);
        assertEquals(9800 + 700, fixture.balance("20210000011111"), 0.001);
    }

    @Test
    public void cardBillPaymentPaysTheRegisteredCard() throws Exception {
        fixture = new TransferFixture();
        Intent receipt = transfer(4, "3500");
        assertEquals("y", receipt.getStringExtra("isSuccess"));
        assertEquals(125000 - 3500, fixture.balance(TransferFixture.SAVINGS), 0.001);
        JSONObject card = fixture.bank().server.bank().find("cards", "cardNo", "4111111111111111").get(0);
        assertEquals(35000 - 3500, card.getDouble("balance"), 0.001);
        assertEquals(1, fixture.bank().server.bank().find("billPayments", "utility", "card_bdt_payment").size());
    }

    @Test
    public void cardToCardSendsTheChosenCard() throws Exception {
        fixture = new TransferFixture();
        AppDataCache.getInstance().addAccountRecord(new AccountItem("5001", "4111111111111111", "CC", "Visa", "BDT", "", "",
                "11", "1", "0", "credit_card"));
        Intent receipt = transfer(2, "1000");
        assertEquals("y", receipt.getStringExtra("isSuccess"));
        JSONObject card = fixture.bank().server.bank().find("cards", "cardNo", "4111111111111111").get(0);
        assertEquals(35000 - 1000, card.getDouble("balance"), 0.001);
    }
}
