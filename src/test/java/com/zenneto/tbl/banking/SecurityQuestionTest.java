package com.zenneto.tbl.banking;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static com.zenneto.tbl.banking.register.Screens.alert;
import static com.zenneto.tbl.banking.register.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.register.RegisterActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Changing the security question (both encryption layers) and recovering it by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class SecurityQuestionTest {

    @Test
    public void changeTheQuestionFromTheSettingsTab() throws Exception {
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeSecurityQuestionActivity.class)
                .putExtra("fromLogin", false).putExtra("isSecurityQuestionReset", "1");
        ChangeSecurityQuestionActivity screen = Robolectric.buildActivity(ChangeSecurityQuestionActivity.class, intent).setup().get();
        Spinner questions = screen.findViewById(R.id.spin_change);
        waitFor(() -> questions.getAdapter() != null);
        questions.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) screen.findViewById(R.id.old_answ)).setText("Green Field");
        ((EditText) screen.findViewById(R.id.answ)).setText("Rahman");
        screen.findViewById(R.id.access_fund_txf).performClick();
        waitFor(() -> screen.findViewById(R.id.title) != null && text(screen, R.id.title).length() > 0);

        assertEquals("Success!!!", text(screen, R.id.title));
        JSONObject customer = bank.server.bank().customer(BankSession.USER);
        assertEquals("What is your mother's maiden name?", customer.getString("securityQuestion"));
        assertEquals("Rahman", customer.getString("securityAnswer"));
        assertEquals(bank.server.bank().session(BankSession.DEVICE).token, bank.prefs.getString("token"));
    }

    @Test
    public void setTheMissingQuestionFromTheLoginsBranchThenLogInAgain() throws Exception {
        BankSession bank = new BankSession();
        // karim02 has no question; his password was changed five days ago
        bank.server.bank().customer("karim02").put("passwordAgeDays", 5).put("isReset", "0");
        Intent intent = bank.logInAs("karim02", "Chittagong#1", "device-karim-01");
        assertEquals(ChangeSecurityQuestionActivity.class.getName(), intent.getComponent().getClassName());
        ChangeSecurityQuestionActivity screen = Robolectric.buildActivity(ChangeSecurityQuestionActivity.class, intent).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.changeSecurityLayout).getVisibility());
        Spinner questions = screen.findViewById(R.id.spin_change);
        waitFor(() -> questions.getAdapter() != null);
        ((EditText) screen.findViewById(R.id.answ)).setText("Agrabad");
        screen.findViewById(R.id.access_fund_txf).performClick();
        waitFor(() -> screen.findViewById(R.id.title) != null && text(screen, R.id.title).length() > 0);

        assertEquals("Success!!!", text(screen, R.id.title));
        assertEquals("Agrabad", bank.server.bank().customer("karim02").getString("securityAnswer"));
        assertEquals("Log in", text(screen, R.id.button));
        screen.findViewById(R.id.button).performClick();
        assertEquals(EBLSKYActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theChangeScreenSendsTheQuestionForTheRecoveryFormsAnswers() throws Exception {
        BankSession bank = new BankSession();
        bank.logInAsTheApp();
        ChangeSecurityQuestionActivity screen = Robolectric.buildActivity(ChangeSecurityQuestionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChangeSecurityQuestionActivity.class).putExtra("fromLogin", false)).setup().get();
        screen.findViewById(R.id.forgotAnswer).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(SecurityQuestionRecoveryActivity.class.getName(), asked.intent.getComponent().getClassName());

        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("mobileNumber", "01711000001")
                .putExtra("accNo", "4111111111111111").putExtra("recoveryChannel", "credit_card"));
        waitFor(() -> alert().startsWith("Your security question has been sent"));
        assertEquals("rahim@example.com", bank.server.bank().find("sentEmails", null, null).get(0).getString("to"));
    }

    @Test
    public void theResetFormSendsTheQuestionForTheRecoveryFormsAnswers() throws Exception {
        BankSession bank = new BankSession();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class)
                .putExtra("registerWith", "account_number").putExtra("registerOrForgot", "forgot");
        RegisterActivity form = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        form.findViewById(R.id.sendQuestionLink).performClick();
        ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getButton(SweetAlertDialog.BUTTON_CONFIRM).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();

        SecurityQuestionRecoveryActivity recovery = Robolectric.buildActivity(SecurityQuestionRecoveryActivity.class, asked.intent).setup().get();
        recovery.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please select Account Or Card Option", alert());
        recovery.findViewById(R.id.account_check_box).performClick();
        ((EditText) recovery.findViewById(R.id.input_mobile)).setText("+880151100000");
        ((EditText) recovery.findViewById(R.id.input_acc_no)).setText("30310000333333");
        recovery.findViewById(R.id.btn_submit).performClick();
        assertEquals("Please fill out all the fields", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(recovery).getResultIntent());
        ((EditText) recovery.findViewById(R.id.input_mobile)).setText("+8801511000003");
        recovery.findViewById(R.id.btn_submit).performClick();
        Intent result = shadowOf(recovery).getResultIntent();

        shadowOf(form).receiveResult(asked.intent, Activity.RESULT_OK, result);
        waitFor(() -> alert().startsWith("Your security question has been sent"));
        assertEquals("salma@example.com", bank.server.bank().find("sentEmails", null, null).get(0).getString("to"));
    }
}
