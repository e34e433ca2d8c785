package com.zenneto.tbl.banking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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

/** Other-bank transfer (NPSB): balance, saved beneficiaries, checks, confirm panel, skyotp/generate, OTP, transfer. */
@RunWith(RobolectricTestRunner.class)
public class OtherBankFundTransferTest {

    private OtherBankFundTransfer fillForm(String narration) throws Exception {
        OtherBankFundTransfer screen = Robolectric.buildActivity(OtherBankFundTransfer.class).setup().get();
        screen.findViewById(R.id.npsb_tab).performClick();
        Spinner beneficiaries = screen.findViewById(R.id.beneficiary_spinner);
        BankSession.waitFor(() -> beneficiaries.getCount() > 1);
        ((Spinner) screen.findViewById(R.id.source_spinner)).setSelection(1);
        TextView balance = screen.findViewById(R.id.balance_label);
        BankSession.waitFor(() -> balance.getText().toString().contains("125"));
        beneficiaries.setSelection(1);
        BankSession.waitFor(() -> true);
        ((EditText) screen.findViewById(R.id.amount)).setText("2000");
        ((EditText) screen.findViewById(R.id.narration)).setText(narration);
        screen.findViewById(R.id.sms_checkbox).performClick();
        screen.findViewById(R.id.submit_btn).performClick();
        return screen;
    }

    @Test
    public void npsbTransferToASavedBeneficiaryDebitsTheSource() throws Exception {
        TransferFixture fixture = new TransferFixture();
        OtherBankFundTransfer screen = fillForm("School fees");
        assertEquals("BRAC Bank", ((TextView) screen.findViewById(R.id.cnfrm_name)).getText().toString());
        assertEquals("1502203456789", ((TextView) screen.findViewById(R.id.cnfrm_to_name)).getText().toString());
        screen.findViewById(R.id.otp_btn).performClick();
        Intent otpIntent = BankSession.nextStarted(screen);
        assertEquals("npsb", otpIntent.getStringExtra("type"));

        Intent receipt = fixture.confirmOtp(otpIntent, fixture.otp());
        assertEquals("y", receipt.getStringExtra("isSuccess"));
        assertEquals(125000 - 2000, fixture.balance(TransferFixture.SAVINGS), 0.001);
        JSONObject recorded = fixture.bank().server.bank().find("transfers", "trnType", "ibft").get(0);
        assertEquals("1502203456789", recorded.getString("toAccNo"));
        assertEquals("BRAC Bank", recorded.getString("rcvrBankName"));
    }

    @Test
    public void aNarrationWithSpecialCharactersIsRefused() throws Exception {
        new TransferFixture();
        OtherBankFundTransfer screen = fillForm("Fees #3");
        assertEquals("Special character not allowed in narration fields", ShadowToast.getTextOfLatestToast());
        assertEquals(android.view.View.GONE, screen.findViewById(R.id.confirm_layout).getVisibility());
    }
}
