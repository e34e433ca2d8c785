package cardservice;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.register.RegisterOTPActivity;

/** Setting a debit card's PIN from the home tile: the card from the bank's list, the form's checks, the summary, the OTP, the result and its way home. */
@RunWith(RobolectricTestRunner.class)
public class CardServiceFragmentTest {

    static void fill(MainActivity main, String pin, String confirm) {
        ((EditText) main.findViewById(R.id.new_pin_input)).setText(pin);
        ((EditText) main.findViewById(R.id.confirm_pin_input)).setText(confirm);
        main.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void aPinIsSetAfterTheSummaryAndTheBanksOtp() throws Exception {
        BankSession bank = new BankSession();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.imgCardRequestLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner cards = main.findViewById(R.id.card_spinner);
        waitFor(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        fill(main, "1234", "1234");
        assertEquals("Please select a card", ShadowToast.getTextOfLatestToast());

        cards.setSelection(1, false);
        ((Spinner) main.findViewById(R.id.card_expiry_spinner_id)).setSelection(1 + 2 * 12 + 4, false);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.sms_channel_icon).performClick();
        fill(main, "1234", "4321");
        assertEquals("PINs do not match", ShadowToast.getTextOfLatestToast());

        fill(main, "1234", "1234");
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Service Type: Pin Set\nCard Holder Name: Abdur Rahim\nCard Number: 6011000011112222\nExpiry Date: 05/27",
                shadowOf(summary).getMessage().toString());
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent otp = BankSession.nextStarted(main);
        assertEquals(RegisterOTPActivity.class.getName(), otp.getComponent().getClassName());
        assertFalse("the OTP comes by SMS only", ShadowToast.showedToast("OTP: " + bank.server.bank().lastOtp("rahim01")));
        shadowOf(main).receiveResult(otp, Activity.RESULT_OK, new Intent().putExtra("otpResult", bank.server.bank().lastOtp("rahim01")));
        waitFor(() -> main.findViewById(R.id.okButton) != null);
        assertEquals("Card Pin Set Successfully", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals("1", bank.server.bank().find("cards", "cardNo", "6011000011112222").get(0).optString("pinSet"));

        // the result stays when the screen is re-created; OK opens a new main screen in a cleared task
        MainActivity again = controller.recreate().get();
        assertEquals("Card Pin Set Successfully", ((TextView) again.findViewById(R.id.title)).getText().toString());
        again.findViewById(R.id.okButton).performClick();
        int flags = shadowOf(again).getNextStartedActivity().getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
