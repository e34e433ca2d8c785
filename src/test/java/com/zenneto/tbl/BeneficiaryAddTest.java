package com.zenneto.tbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.banking.TransferFixture;
import com.zenneto.tbl.banking.banking.BkashActivity;

/** Adding beneficiaries: a bKash wallet from the bKash hub (BeneficiaryAdd) and, from the Beneficiary tab, a BEFTN account with bank, branch and routing (BeneficiaryAddNew). */
@RunWith(RobolectricTestRunner.class)
public class BeneficiaryAddTest {

    @Test
    public void aWalletIsAddedAndAWrongPrefixIsRefused() throws Exception {
        TransferFixture fixture = new TransferFixture();
        BkashActivity hub = fixture.open(R.id.imgBkashLayout, BkashActivity.class);
        BeneficiaryAdd screen = Robolectric.buildActivity(BeneficiaryAdd.class, BankSession.open(hub, R.id.layout_add)).setup().get();
        EditText number = screen.findViewById(R.id.etb_accNumberField);
        number.setText("012");
        assertEquals("Enter Valid bKash Account Number", ShadowToast.getTextOfLatestToast());
        assertEquals("", number.getText().toString());

        number.setText("01812345678");
        ((EditText) screen.findViewById(R.id.etb_bnfcrynameField)).setText("Brother");
        screen.findViewById(R.id.lbtn_submitButton).performClick();
        BankSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        JSONObject added = fixture.bank().server.bank().find("transferBeneficiaries", "accountNumber", "01812345678").get(0);
        assertEquals("11", added.getString("trnType"));
        assertEquals("Brother", added.getString("name"));
    }

    @Test
    public void aBeftnAccountGetsItsRoutingNumberAndItsNamesAreChecked() throws Exception {
        TransferFixture fixture = new TransferFixture();
        fixture.main.findViewById(R.id.accounts_layout).performClick();
        BankSession.waitFor(() -> fixture.main.findViewById(R.id.typeSpinnerId) != null);
        ((Spinner) fixture.main.findViewById(R.id.typeSpinnerId)).setSelection(2, false); // the personal BEFTN accounts
        RecyclerView saved = fixture.main.findViewById(R.id.type_list);
        BankSession.waitFor(() -> saved.getChildCount() > 0);
        Intent intent = BankSession.open(fixture.main, R.id.add_button);
        BeneficiaryAddNew screen = Robolectric.buildActivity(BeneficiaryAddNew.class, intent).setup().get();
        Spinner bank = screen.findViewById(R.id.spinner_bank), district = screen.findViewById(R.id.spinner_district),
                branch = screen.findViewById(R.id.spinner_branch);
        BankSession.waitFor(() -> bank.getCount() > 1);
        bank.setSelection(1);
        BankSession.waitFor(() -> district.getCount() > 1);
        district.setSelection(1);
        BankSession.waitFor(() -> branch.getCount() > 1);
        branch.setSelection(1);
        BankSession.waitFor(() -> true);
        assertEquals("225150330", ((EditText) screen.findViewById(R.id.input_biller_ref)).getText().toString());

        ((EditText) screen.findViewById(R.id.input_account_number)).setText("7009876543210");
        ((EditText) screen.findViewById(R.id.input_account_name)).setText("Rafiq Hasan");
        EditText name = screen.findViewById(R.id.input_name);
        name.setText("Rafiq#1");
        screen.findViewById(R.id.button_submit).performClick();
        assertEquals("Special character not allowed in name fields",
                ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        name.setText("Rafiq at City Bank and his long second name");
        screen.findViewById(R.id.button_submit).performClick();
        assertEquals("Maximum 35 character allowed in name fields",
                ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
        assertTrue(fixture.bank().server.bank().find("transferBeneficiaries", "accountNumber", "7009876543210").isEmpty());

        name.setText("Rafiq City");
        screen.findViewById(R.id.button_submit).performClick();
        BankSession.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        JSONObject added = fixture.bank().server.bank().find("transferBeneficiaries", "accountNumber", "7009876543210").get(0);
        assertEquals("Agrabad", added.getString("rcvrBranName"));
        assertEquals("225150330", added.getString("rcvrRtNo"));
    }
}
