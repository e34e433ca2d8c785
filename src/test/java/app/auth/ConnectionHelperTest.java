package app.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHelperTest {

    @Test
    public void networkIsAvailableOnlyWithAConnectedActiveNetwork() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectionHelper helper = new ConnectionHelper(app);
        assertTrue(helper.isNetworkAvailable());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(helper.isNetworkAvailable());
    }
}
