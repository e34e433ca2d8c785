package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import data.AccountDetails;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void idleSessionLogsOutWhenTheTimerRunsOutAndNotBefore() {
        Application app = RuntimeEnvironment.getApplication();
        AppDataCache cache = AppDataCache.getInstance();
        cache.clearAll();
        cache.addAccountEntry(new AccountDetails("1", "login", "sky", "cf", "Name", "", "", "", "", "", "", ""));
        DialogHelper helper = new DialogHelper();
        Duration almost = Duration.ofMillis(DialogHelper.SESSION_TIMEOUT_MS - 1000);

        helper.resetSessionTimer(app);
        shadowOf(Looper.getMainLooper()).idleFor(almost);
        helper.resetSessionTimer(app); // the user touched the screen: the timer starts again
        shadowOf(Looper.getMainLooper()).idleFor(almost);
        assertFalse(cache.getAccountEntries().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(cache.getAccountEntries().isEmpty());
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(com.zenneto.tbl.offline.homeandothers.EBLSKYActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void redirectAlertsButtonOpensTheTargetAsANewTaskAndClosesTheScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        new DialogHelper().showAlertAndRedirect(screen, "Failed", "Session expired", "OK", false, Activity.class);

        Dialog alert = ShadowDialog.getLatestDialog();
        alert.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(Activity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(screen.isFinishing());
    }
}
