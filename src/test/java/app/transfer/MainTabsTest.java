package app.transfer;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.widget.TextView;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.fingerprint.FingerprintActivity;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.auth.AppDataCache;
import data.BenefitItem;

/** The main screen's tabs with a logged-in session on the stub bank server: the home tiles, the prompts, logging out. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    BankSession bank;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedIn() throws Exception {
        bank = new BankSession();
        bank.logInAsTheApp();
        bank.prefs.putString("userId", BankSession.USER);
        bank.prefs.putString("cfId", "CF5001");
        bank.prefs.putString("clientId", "CL5001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    static MainActivity mainOnTab(int tab) {
        Intent intent = new Intent().setClassName("com.zenneto.tbl", MainActivity.class.getName()).putExtra("fromIntent", tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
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
    public void aPendingCardApplicationIsOffered() {
        AppDataCache.getInstance().addBenefitItem(new BenefitItem("CCA1001", "You are pre-approved for a TBL credit card.",
                "CF5001", "10110000012345", "pending"));
        MainActivity main = mainOnTab(1);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("You are pre-approved for a TBL credit card.",
                ((TextView) prompt.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString().trim());
        confirm();
        assertEquals("com.zenneto.tbl.banking.cardRequest.ShinikCardRequestActivity",
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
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
