package com.zenneto.tbl.banking;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import data.BeneficiaryItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

/** The Other Bank Transfer tile (NPSB): source and balance, saved beneficiaries, checks, confirm panel, OTP, transfer. */
@RunWith(RobolectricTestRunner.class)
public class OtherBankFundTransferTest {

    @Test
    public void npsbTransferToASavedBeneficiaryDebitsTheSourceAndANarrationWithSpecialCharactersIsRefused() throws Exception {
        TransferFixture fixture = new TransferFixture();
        OtherBankFundTransfer screen = fixture.open(R.id.imgOtherBankTransferLayout, OtherBankFundTransfer.class);
        Spinner beneficiaries = screen.findViewById(R.id.beneficiary_spinner);
        BankSession.waitFor(() -> beneficiaries.getCount() > 1);
        screen.findViewById(R.id.npsb_tab).performClick();
        BankSession.waitFor(() -> "09".equals(((BeneficiaryItem) beneficiaries.getItemAtPosition(1)).getTrnType()));
        TransferFixture.pick(screen.findViewById(R.id.source_spinner), TransferFixture.SAVINGS);
        TextView balance = screen.findViewById(R.id.balance_label);
        BankSession.waitFor(() -> balance.getText().toString().contains("125,000"));
        beneficiaries.setSelection(1, false);
        BankSession.waitFor(() -> ((EditText) screen.findViewById(R.id.rAccount)).getText().length() > 0);
        EditText amount = screen.findViewById(R.id.amount);
        amount.setText("2,000");
        assertEquals("", amount.getText().toString()); // not a number the transfer can read
        amount.setText("2000");
        EditText narration = screen.findViewById(R.id.narration);
        narration.setText("Fees #3");
        screen.findViewById(R.id.sms_checkbox).performClick();
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("Special character not allowed in narration fields", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.confirm_layout).getVisibility());

        narration.setText("School fees");
        screen.findViewById(R.id.submit_btn).performClick();
        assertEquals("BRAC Bank", ((TextView) screen.findViewById(R.id.cnfrm_name)).getText().toString());
        assertEquals("1502203456789", ((TextView) screen.findViewById(R.id.cnfrm_to_name)).getText().toString());
        screen.findViewById(R.id.otp_btn).performClick();
        Intent receipt = fixture.confirmOtp(BankSession.nextStarted(screen), fixture.otp());
        assertEquals("y", receipt.getStringExtra("isSuccess"));
        assertEquals(125000 - 2000, fixture.balance(TransferFixture.SAVINGS), 0.001);
        JSONObject recorded = fixture.bank().server.bank().find("transfers", "trnType", "ibft").get(0);
        assertEquals("BRAC Bank", recorded.getString("rcvrBankName"));
        assertEquals("1502203456789 2000.00", fixture.lastInHistory(R.id.tab_transfer_history, 3));
    }
}
