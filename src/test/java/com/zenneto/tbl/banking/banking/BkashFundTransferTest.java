package com.zenneto.tbl.banking.banking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.FundTransferOtpActivity;
import com.zenneto.tbl.banking.TransferFixture;
import app.auth.AppDataCache;
import data.AccountItem;

/** bKash transfer: source and balance, checks, confirm, skyotp/generate, the OTP screen and the transfer. */
@RunWith(RobolectricTestRunner.class)
public class BkashFundTransferTest {

    private BkashFundTransfer fillForm(String wallet, String amount) throws Exception {
        return fillForm(wallet, amount, 1, "125");
    }

    private BkashFundTransfer fillForm(String wallet, String amount, int source, String shownBalance) throws Exception {
        Intent intent = new Intent().putExtra("accName", "Ayesha Begum").putExtra("accNumber", wallet).putExtra("regId", "304")
                .putExtra("transfer_type", "bKash");
        BkashFundTransfer screen = Robolectric.buildActivity(BkashFundTransfer.class, intent).setup().get();
        ((Spinner) screen.findViewById(R.id.srcAcc2)).setSelection(source);
        TextView balance = screen.findViewById(R.id.bFee);
        BankSession.waitFor(() -> balance.getText().toString().contains(shownBalance));
        ((EditText) screen.findViewById(R.id.amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.narration3)).setText("Family");
        screen.findViewById(R.id.otpViaSs).performClick();
        screen.findViewById(R.id.submit).performClick();
        return screen;
    }

    @Test
    public void transferToAWalletDebitsTheSourceAndIsInTheHistory() throws Exception {
        TransferFixture fixture = new TransferFixture();
        BkashFundTransfer screen = fillForm("01712345678", "1500");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.confirm).getVisibility());
        screen.findViewById(R.id.submit3).performClick();
        Intent otpIntent = BankSession.nextStarted(screen);
        assertEquals(FundTransferOtpActivity.class.getName(), otpIntent.getComponent().getClassName());

        Intent receipt = fixture.confirmOtp(otpIntent, fixture.otp());
        assertEquals("y", receipt.getStringExtra("isSuccess"));
        assertEquals(125000 - 1500, fixture.balance(TransferFixture.SAVINGS), 0.001);
        assertEquals(1, fixture.bank().server.bank().find("transfers", "trnType", "bkash").size());
    }

    @Test
    public void aWrongOtpOrAnAmountAboveTheBalanceIsRefused() throws Exception {
        TransferFixture fixture = new TransferFixture();
        BkashFundTransfer screen = fillForm("01712345678", "200000");
        screen.findViewById(R.id.submit3).performClick();
        Intent otpIntent = BankSession.nextStarted(screen);
        String right = fixture.otp();
        Intent wrong = fixture.confirmOtp(otpIntent, right.equals("123456") ? "654321" : "123456");
        assertEquals("n", wrong.getStringExtra("isSuccess"));
        assertEquals("Invalid OTP.", wrong.getStringExtra("message"));

        Intent above = fixture.confirmOtp(otpIntent, right);
        assertEquals("n", above.getStringExtra("isSuccess"));
        assertEquals("Insufficient balance.", above.getStringExtra("message"));
        assertEquals(125000, fixture.balance(TransferFixture.SAVINGS), 0.001);
    }

    @Test
    public void fromACreditCardTheFeeAndVatAreShownAndCharged() throws Exception {
        TransferFixture fixture = new TransferFixture();
        AppDataCache.getInstance().addAccountRecord(new AccountItem("5001", "4111111111111111", "CC", "Visa", "BDT", "", "",
                "C1", "1", "1", "credit_card"));
        BkashFundTransfer screen = fillForm("01712345678", "1000", 2, "165,000.00");
        assertEquals("BDT 15.0", ((TextView) screen.findViewById(R.id.charge)).getText().toString());
        assertEquals("BDT 2.25", ((TextView) screen.findViewById(R.id.vat)).getText().toString());
        assertEquals("BDT 1,017.25", ((TextView) screen.findViewById(R.id.amt)).getText().toString());
        screen.findViewById(R.id.submit3).performClick();
        Intent receipt = fixture.confirmOtp(BankSession.nextStarted(screen), fixture.otp());
        assertEquals("y", receipt.getStringExtra("isSuccess"));
        JSONObject card = fixture.bank().server.bank().find("cards", "cardNo", "4111111111111111").get(0);
        assertEquals(35000 + 1017.25, card.getDouble("balance"), 0.001);
    }

    @Test
    public void aWalletNumberThatIsNotDigitsIsRefusedBeforeAnyRequest() throws Exception {
        new TransferFixture();
        BkashFundTransfer screen = fillForm("01712-45678", "100");
        assertEquals("Please Input Valid bKash Number", ShadowToast.getTextOfLatestToast());
        assertNotEquals(View.VISIBLE, screen.findViewById(R.id.confirm).getVisibility());
    }
}
