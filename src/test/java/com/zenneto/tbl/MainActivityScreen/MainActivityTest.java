package com.zenneto.tbl.MainActivityScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;

import com.zenneto.tbl.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.auth.AppDataCache;
import app.auth.DialogHelper;
import data.AccountDetails;
import storage.PreferenceStore;

/** The main screen: the tab picked by fromIntent / the bottombar preference, the bottom bar's tabs, the logout result. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The tab fragments asked of the FragmentFactory, each given as a plain fragment (the screen is tested, not the tabs). */
    final List<String> created = new ArrayList<>();

    MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent);
        controller.get().getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @NonNull
            @Override
            public Fragment instantiate(@NonNull ClassLoader classLoader, @NonNull String className) {
                if (!className.startsWith("app.transfer.")) {
                    return super.instantiate(classLoader, className);
                }
                created.add(className);
                return new Fragment();
            }
        });
        return controller.setup().get();
    }

    @Test
    public void fromIntentPicksTheTabAndTheBottomBarSwitchesIt() {
        Intent intent = new Intent().putExtra("fromIntent", 2);
        MainActivity main = start(intent.setClassName("com.zenneto.tbl", MainActivity.class.getName()));
        assertEquals("app.transfer.TransferHistoryFragment", created.get(0));
        assertEquals(2, main.currentTab);
        assertEquals(2, new PreferenceStore(main).getInt("bottombar", 0));

        main.findViewById(R.id.accounts_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app.transfer.BeneficiaryListFragment", created.get(1));
        assertEquals(3, main.currentTab);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame).isAdded());
    }

    @Test
    public void withoutFromIntentTheStoredTabOpens() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).putInt("bottombar", 3);
        MainActivity main = start(new Intent().setClassName("com.zenneto.tbl", MainActivity.class.getName()));
        assertEquals("app.transfer.BeneficiaryListFragment", created.get(0));
        assertEquals(3, main.currentTab);
    }

    @Test
    public void logoutResultLeavesForTheLoginScreen() {
        MainActivity main = start(new Intent().setClassName("com.zenneto.tbl", MainActivity.class.getName()));
        main.showLogoutResult();
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.LOGIN_SCREEN, next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
