package com.zenneto.tbl.banking.qrPayment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenneto.tbl.MainActivityScreen.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import storage.PreferenceStore;

/** QR payment history: it hands over to the main screen's history tab (whose QR tab lists the server's QR payments). */
@RunWith(RobolectricTestRunner.class)
public class QRPaymentHistoryTest {

    @Test
    public void opensTheHistoryTabOfTheMainScreen() {
        QRPaymentHistory history = Robolectric.buildActivity(QRPaymentHistory.class).setup().get();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("fromIntent", 0));
        assertEquals(2, new PreferenceStore(history).getInt("bottombar", 0));
        assertTrue(history.isFinishing());
    }

    @Test
    public void offlineItShowsTheNoInternetSheet() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        QRPaymentHistory history = Robolectric.buildActivity(QRPaymentHistory.class).setup().get();
        assertTrue(history.getSupportFragmentManager().findFragmentByTag("internet_bottom") != null);
        assertEquals(null, shadowOf(history).getNextStartedActivity());
    }
}
