package cardservice;

import static com.zenneto.tbl.AccountCardListTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.zenneto.tbl.AccountCardListTest;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.register.RegisterOTPActivity;

/** Setting a debit card's PIN: the card from the bank's list, the form's checks, the summary, the OTP, the result. */
@RunWith(RobolectricTestRunner.class)
public class CardServiceFragmentTest {

    /** The main screen (its tabs as plain fragments) showing the card service, as HomeFragment opens it. */
    public static MainActivity host(Fragment fragment) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @NonNull
            @Override
            public Fragment instantiate(@NonNull ClassLoader classLoader, @NonNull String className) {
                return className.startsWith("app.transfer.") ? new Fragment() : super.instantiate(classLoader, className);
            }
        });
        MainActivity main = controller.setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void fill(MainActivity main, String pin, String confirm) {
        ((EditText) main.findViewById(R.id.new_pin_input)).setText(pin);
        ((EditText) main.findViewById(R.id.confirm_pin_input)).setText(confirm);
        main.findViewById(R.id.submit_button).performClick();
    }

    @Test
    public void aPinIsSetAfterTheSummaryAndTheBanksOtp() throws Exception {
        BankSession bank = AccountCardListTest.logIn();
        MainActivity main = host(new CardServiceFragment());
        Spinner cards = main.findViewById(R.id.card_spinner);
        await(() -> cards.getAdapter() != null && cards.getAdapter().getCount() == 2);
        fill(main, "1234", "1234");
        assertEquals("Please select a card", ShadowToast.getTextOfLatestToast());

        cards.setSelection(1);
        ((Spinner) main.findViewById(R.id.card_expiry_spinner_id)).setSelection(1 + 2 * 12 + 4);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.sms_channel_icon).performClick();
        fill(main, "1234", "4321");
        assertEquals("PINs do not match", ShadowToast.getTextOfLatestToast());

        fill(main, "1234", "1234");
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Service Type: Pin Set\nCard Holder Name: Abdur Rahim\nCard Number: 6011000011112222\nExpiry Date: 05/27",
                shadowOf(summary).getMessage().toString());
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent otp = shadowOf(main).getNextStartedActivity();
        assertEquals(RegisterOTPActivity.class.getName(), otp.getComponent().getClassName());
        shadowOf(main).receiveResult(otp, Activity.RESULT_OK, new Intent().putExtra("otpResult", bank.server.bank().lastOtp("rahim01")));
        await(() -> main.findViewById(R.id.okButton) != null);
        assertEquals("Card Pin Set Successfully", ((TextView) main.findViewById(R.id.title)).getText().toString());
        assertEquals("1", bank.server.bank().find("cards", "cardNo", "6011000011112222").get(0).optString("pinSet"));
    }
}
