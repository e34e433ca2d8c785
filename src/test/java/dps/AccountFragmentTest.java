package dps;

import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.SuccessFailedActivity;

/** Opening a DPS from the home tile: terms, source account, product, tenure, amount, maturity, branch, summary, OTP, receipt. */
@RunWith(RobolectricTestRunner.class)
public class AccountFragmentTest {

    static void pick(MainActivity main, int spinner, int position) {
        ((Spinner) main.findViewById(spinner)).setSelection(position, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDpsIsOpenedFromHisAccountAfterTheBanksOtp() throws Exception {
        BankSession bank = new BankSession();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get();
        main.findViewById(R.id.imgFundLayout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnaccept) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnaccept).performClick();

        Spinner accounts = main.findViewById(R.id.spinner_from_account);
        assertEquals(2, accounts.getAdapter().getCount());
        pick(main, R.id.spinner_from_account, 1);
        main.findViewById(R.id.rb_conventional).performClick();
        Spinner products = main.findViewById(R.id.spinner_product);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getCount() == 2);
        pick(main, R.id.spinner_product, 1);
        pick(main, R.id.spinner_tenure, 1);
        pick(main, R.id.spinner_amount, 1);
        TextView maturity = main.findViewById(R.id.tv_maturity_amount);
        waitFor(() -> maturity.length() > 0);
        assertEquals("12498.85", maturity.getText().toString());

        main.findViewById(R.id.et_branch).performClick();
        RecyclerView branches = (RecyclerView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        RecyclerView.ViewHolder gulshan = branches.getAdapter().createViewHolder(branches, 0);
        branches.getAdapter().bindViewHolder(gulshan, 0);
        assertEquals("Gulshan", ((TextView) gulshan.itemView).getText().toString());
        gulshan.itemView.performClick();
        main.findViewById(R.id.iv_sms).performClick();
        main.findViewById(R.id.btn_next).performClick();
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent otp = nextStarted(main);
        shadowOf(main).receiveResult(otp, Activity.RESULT_OK, new Intent().putExtra("otpResult", bank.server.bank().lastOtp("rahim01")));
        Intent viewer = nextStarted(main);
        Intent success = viewer.getComponent() == null ? shadowOf(main).getNextStartedActivity() : viewer;
        assertEquals(SuccessFailedActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("10110000012345", success.getStringExtra("from"));
        assertEquals("124000.00", bank.server.bank().find("accounts", "accNo", "10110000012345").get(0).optString("balance"));
    }
}
