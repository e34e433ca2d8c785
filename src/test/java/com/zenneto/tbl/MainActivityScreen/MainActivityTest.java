package com.zenneto.tbl.MainActivityScreen;

import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.zenneto.tbl.BillsPay.MobileRechargeNew;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.transfer.BeneficiaryListFragment;
import app.transfer.HomeFragment;
import app.transfer.TabFifthFragment;
import app.transfer.TransferHistoryFragment;
import cn.pedant.SweetAlert.SweetAlertDialog;

/** The main screen after the login: the home tab, the bottom bar's tabs and the Mobile tab's screen, a session the bank ended. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static Fragment shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    @Test
    public void theLoginOpensHomeAndTheBottomBarSwitchesTheTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new BankSession().logInAsTheApp()).setup().get();
        assertTrue(shown(main) instanceof HomeFragment);
        main.findViewById(R.id.home_layout).performClick();
        assertTrue(shown(main) instanceof TransferHistoryFragment);
        main.findViewById(R.id.profile_layout).performClick();
        assertTrue(shown(main) instanceof TabFifthFragment);
        main.findViewById(R.id.mobile_layout).performClick();
        assertEquals(MobileRechargeNew.class.getName(), nextStarted(main).getComponent().getClassName());
        main.findViewById(R.id.accounts_layout).performClick();
        assertTrue(shown(main) instanceof BeneficiaryListFragment);
        assertEquals(3, main.currentTab);
    }

    @Test
    public void theMobileTabFromAnotherScreenLeavesHomeBehindItAndTheNextMainScreenOpensHome() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new BankSession().logInAsTheApp().putExtra("fromIntent", 4)).setup().get(); // as the bar of another screen starts it
        assertEquals(MobileRechargeNew.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(shown(main) instanceof HomeFragment);
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get(); // e.g. a result screen's Done
        assertTrue(shown(later) instanceof HomeFragment);
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    @Test
    public void aSessionTheBankEndedLeavesForTheLoginScreen() throws Exception {
        BankSession bank = new BankSession();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get();
        bank.server.bank().endSession(BankSession.DEVICE);
        main.findViewById(R.id.accounts_layout).performClick();
        shown(main).getView().findViewById(R.id.billerTab).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "Your session has expired. Please log in again.".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(EBLSKYActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
