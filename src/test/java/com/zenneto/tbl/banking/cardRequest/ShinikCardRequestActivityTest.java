package com.zenneto.tbl.banking.cardRequest;

import static com.zenneto.tbl.Network.BankSession.nextStarted;
import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.auth.AppDataCache;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

/** The bank's card offer after the login: Apply Now, the form (account details, designation, branch, photo), summary, sent. */
@RunWith(RobolectricTestRunner.class)
public class ShinikCardRequestActivityTest {

    @Test
    public void applyNowOpensTheFormAndTheApplicationReachesTheBank() throws Exception {
        BankSession bank = new BankSession();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShinikCardRequestActivity screen = Robolectric.buildActivity(ShinikCardRequestActivity.class, nextStarted(main)).setup().get();
        Spinner branches = screen.findViewById(R.id.branch_spinner);
        waitFor(() -> branches.getAdapter() != null);
        assertEquals("Abdur Rahim", ((TextView) screen.findViewById(R.id.account_name_text)).getText().toString());
        assertEquals("01711000001", ((EditText) screen.findViewById(R.id.mobile_input)).getText().toString());
        assertEquals(3, branches.getAdapter().getCount());
        Spinner designations = screen.findViewById(R.id.designation_spinner);
        assertEquals(4, designations.getAdapter().getCount());

        designations.setSelection(2, false);
        branches.setSelection(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.camera_button).performClick();
        Intent camera = shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));

        screen.findViewById(R.id.submit_button).performClick();
        AlertDialog summary = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(summary).getMessage().toString().contains("Delivery Branch Name: Dhanmondi Islamic-201"));
        summary.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText() != null);
        JSONObject application = bank.server.bank().find("cardRequests", "userId", "rahim01").get(0);
        assertEquals("CCA1001", application.getString("ccaId"));
        assertEquals("201", application.getString("branchCode"));
        assertEquals("D02", application.getString("designationCode"));
        assertEquals("Junior Commissioned Officer", application.getString("designation"));
        assertTrue(application.getString("image").length() > 0);
        assertTrue(AppDataCache.getInstance().getBenefitItems().isEmpty());
    }
}
