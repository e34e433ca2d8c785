package com.zenneto.tbl.banking.servicerequest;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import model.AppsGroupItem;

/** Service requests against the stub bank server: the limit package change and the other requests' form. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRequestTest {

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The screen that a home tile opens after the login. */
    static Intent tile(BankSession bank, int id) throws Exception {
        return BankSession.open(Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get(), id);
    }

    @Test
    public void limitPackageOffersTheOtherPackagesAndTheServerRecordsTheRequest() throws Exception {
        BankSession bank = new BankSession();
        ServiceRequestLimitPackageActivity screen = Robolectric.buildActivity(ServiceRequestLimitPackageActivity.class,
                tile(bank, R.id.imgLimitPackageLayout)).setup().get();
        Spinner groups = screen.findViewById(R.id.groupNameInput);
        waitFor(() -> groups.getAdapter() != null);
        assertEquals("Basic", text(screen, R.id.groupNameDisplay));
        assertEquals(2, groups.getAdapter().getCount());
        groups.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Premium", ((AppsGroupItem) groups.getSelectedItem()).getUserGroupName());

        screen.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> screen.findViewById(R.id.error_card).getVisibility() == View.VISIBLE);
        assertEquals("Request is being processed Successfully!!!", text(screen, R.id.response_title));
        assertEquals("SR100001", text(screen, R.id.response_message));
        List<JSONObject> recorded = bank.server.bank().find("serviceRequests", "referenceNo", "SR100001");
        assertEquals("lp", recorded.get(0).getString("type_code"));
        assertEquals("3", recorded.get(0).getString("appsGroupId"));
    }

    @Test
    public void aPackageRefusedByTheServerShowsItsReason() throws Exception {
        BankSession bank = new BankSession();
        ServiceRequestLimitPackageActivity screen = Robolectric.buildActivity(ServiceRequestLimitPackageActivity.class,
                tile(bank, R.id.imgLimitPackageLayout)).setup().get();
        Spinner groups = screen.findViewById(R.id.groupNameInput);
        waitFor(() -> groups.getAdapter() != null);
        groups.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        bank.server.bank().customer(BankSession.USER).put("appsGroupId", "3");
        screen.findViewById(R.id.submitBtn).performClick();
        waitFor(() -> screen.findViewById(R.id.error_card).getVisibility() == View.VISIBLE);
        assertEquals("This is already your limit package.\n Please try again later.", text(screen, R.id.response_message));
        assertEquals(0, bank.server.bank().find("serviceRequests", null, null).size());
    }

    @Test
    public void chequeBookNeedsABranchAndTheServerRecordsTheRequest() throws Exception {
        BankSession bank = new BankSession();
        AllServiceRequest screen = Robolectric.buildActivity(AllServiceRequest.class, tile(bank, R.id.imgChequeBookLayout)).setup().get();
        assertEquals("Cheque Book Request", text(screen, R.id.title));
        Spinner branches = screen.findViewById(R.id.branch_spinner);
        waitFor(() -> branches.getAdapter() != null);
        ((Spinner) screen.findViewById(R.id.account_spinner)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.service_spinner)).setSelection(1);
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Please select branch", ShadowToast.getTextOfLatestToast());

        branches.setSelection(2);
        screen.findViewById(R.id.submit).performClick();
        waitFor(() -> screen.resultFragment != null && screen.resultFragment.getView() != null);
        assertEquals(View.GONE, screen.findViewById(R.id.form_layout).getVisibility());
        View result = screen.resultFragment.getView();
        assertEquals("Request is being processed Successfully!!!", ((TextView) result.findViewById(R.id.title)).getText().toString());
        assertEquals("Your reference number is SR100001", ((TextView) result.findViewById(R.id.message)).getText().toString());
        JSONObject recorded = bank.server.bank().find("serviceRequests", "referenceNo", "SR100001").get(0);
        assertEquals("cb", recorded.getString("type_code"));
        assertEquals("10110000012345", recorded.getString("account_no"));
        assertEquals("25 leaves", recorded.getString("service"));
        assertEquals("102", recorded.getString("branch_code"));

        result.findViewById(R.id.button).performClick();
        assertEquals(true, screen.isFinishing());
    }
}
