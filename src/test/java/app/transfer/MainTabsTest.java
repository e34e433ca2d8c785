package app.transfer;

import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static com.zenneto.tbl.Network.BankSession.open;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.banking.cardRequest.ShinikCardRequestActivity;
import com.zenneto.tbl.offline.homeandothers.EBLSKYActivity;
import com.zenneto.tbl.others.NewsNotification;

import java.security.Permission;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.auth.AppDataCache;

/** The main screen's tabs after the login on the stub bank server: the home tiles, the card offer, the idle timeout, logging out. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    BankSession bank;
    Application app = RuntimeEnvironment.getApplication();
    Intent mainScreen;

    @Before
    public void loggedIn() throws Exception {
        bank = new BankSession();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        mainScreen = bank.logInAsTheApp();
    }

    MainActivity mainOnTab(int tab) {
        return Robolectric.buildActivity(MainActivity.class, mainScreen.putExtra("fromIntent", tab)).setup().get();
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    @Test
    public void eachHomeTileReachesItsScreen() {
        MainActivity main = mainOnTab(1);
        Object[][] tiles = {
                {R.id.imgCardListLayout, "com.zenneto.tbl.AllAccountCardList"},
                {R.id.imgOwnAccountTransferLayout, "com.zenneto.tbl.banking.fundtransfer.CardFundTransferActivity"},
                {R.id.imgOtherBankTransferLayout, "com.zenneto.tbl.banking.OtherBankFundTransfer"},
                {R.id.imgBkashLayout, "com.zenneto.tbl.banking.banking.BkashActivity"},
                {R.id.imgBillPayLayout, "com.zenneto.tbl.BillsPay.MobileRechargeNew"},
                {R.id.imgUtilitiesLayout, "com.zenneto.tbl.BillsPay.UtilitySection"},
                {R.id.imgCardPayLayout, "com.zenneto.tbl.CardsBillPayment"},
                {R.id.imgQrScanLayout, "com.zenneto.tbl.banking.banglaQR.QRScanActivity"},
                {R.id.imgQrHistoryLayout, "com.zenneto.tbl.banking.qrPayment.QRPaymentHistory"},
                {R.id.imgCashByCodeLayout, "com.zenneto.tbl.banking.cashByCode.CashByCodeActivity"},
                {R.id.imgAccountServicesLayout, "com.zenneto.tbl.banking.servicerequest.AllServiceRequest"},
                {R.id.imgLimitPackageLayout, "com.zenneto.tbl.banking.servicerequest.ServiceRequestLimitPackageActivity"},
                {R.id.imgProductLayout, "com.zenneto.tbl.offline.products.ProductsCategoryActivity"},
                {R.id.imgNewsUpdateLayout, "com.zenneto.tbl.others.NewsNotification"},
                {R.id.imgHelpFaqLayout, "com.zenneto.tbl.offline.homeandothers.HelpFAQActivity"},
                {R.id.imgContactUsLayout, "com.zenneto.tbl.offline.contactcenter.ContactEBLActivity"}};
        for (Object[] tile : tiles) {
            main.findViewById((Integer) tile[0]).performClick();
            assertEquals(tile[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        Object[][] fragments = {{R.id.imgAccountLayout, "cardlist.CardListFragment"}, {R.id.imgFundLayout, "dps.AccountFragment"},
                {R.id.imgCardRequestLayout, "cardservice.CardServiceFragment"}, {R.id.imgFragmentLayout, "app.altevik.AlteVikFragment"}};
        for (Object[] tile : fragments) {
            main.getSupportFragmentManager().popBackStackImmediate();
            main.findViewById((Integer) tile[0]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tile[1], main.getSupportFragmentManager().findFragmentById(R.id.frame).getClass().getName());
        }
    }

    @Test
    public void aPendingCardApplicationIsOfferedByThePromptAndTheBanner() throws Exception {
        MainActivity main = mainOnTab(1);
        String offer = bank.server.bank().find("cardApplications", "userId", BankSession.USER).get(0).getString("displayMessage");
        assertEquals(offer, ((TextView) ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.content_text))
                .getText().toString().trim());
        confirm();
        assertEquals(ShinikCardRequestActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.findViewById(R.id.pendingTxt).isShown());
        assertEquals(ShinikCardRequestActivity.class.getName(), open(main, R.id.pendingLayout).getComponent().getClassName());
    }

    @Test
    public void aTapOnTheNotificationsTileReachesItsBellAndOpensTheMessages() throws Exception {
        MainActivity main = mainOnTab(1);
        View tile = main.findViewById(R.id.imgNotificationLayout);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, tile.getWidth() / 2f, tile.getHeight() / 2f, 0));
        }
        Intent messages = nextStarted(main);
        assertEquals(NewsNotification.class.getName(), messages.getComponent().getClassName());
        assertTrue(messages.getBooleanExtra("notification", false));
    }

    @Test
    public void leftIdleForTheBanksSessionTimeTheUserIsLoggedOut() throws Exception {
        bank.server.bank().customer(BankSession.USER).put("sessionTime", "120");
        Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertFalse(AppDataCache.getInstance().getAccountEntries().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());
        assertEquals(EBLSKYActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsLogoutEndsTheSessionOnTheServerAndOpensTheLogin() throws Exception {
        MainActivity main = mainOnTab(5);
        main.findViewById(R.id.exit_button).performClick();
        confirm();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("com.zenneto.tbl.offline.homeandothers.EBLSKYActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());
        assertNull(bank.server.bank().session(BankSession.DEVICE));
    }

    @Test
    @SuppressWarnings("removal")
    public void homeExitLogsOutOnTheServerAndClosesTheApp() throws Exception {
        MainActivity main = mainOnTab(1);
        main.findViewById(R.id.imgExit).performClick();
        String[] exited = {null};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = "exit " + status;
                throw new SecurityException(exited[0]);
            }
        });
        try {
            confirm();
            waitFor(() -> exited[0] != null);
        } catch (SecurityException e) {
            // System.exit, stopped here
        } finally {
            System.setSecurityManager(before);
        }
        assertEquals("exit 1", exited[0]);
        assertTrue(AppDataCache.getInstance().getAccountEntries().isEmpty());
        assertNull(bank.server.bank().session(BankSession.DEVICE));
    }
}
