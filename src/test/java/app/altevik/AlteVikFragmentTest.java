package app.altevik;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.R;
import com.zenneto.tbl.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import storage.PreferenceStore;

/** The dashboard's school fees row (the portal link, back) and the web page screen of the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AlteVikFragmentTest {

    @Test
    public void schoolFeesRowOpensThePortalAndBackWaitsForLoading() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        controller.get().getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @NonNull
            @Override
            public Fragment instantiate(@NonNull ClassLoader classLoader, @NonNull String className) {
                return className.startsWith("app.transfer.") ? new Fragment() : super.instantiate(classLoader, className);
            }
        });
        MainActivity main = controller.setup().get();
        FragmentManager fm = main.getSupportFragmentManager();
        AlteVikFragment fragment = new AlteVikFragment();
        fm.beginTransaction().replace(R.id.frame, fragment).addToBackStack(null).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.currentTab);

        fragment.getView().findViewById(R.id.row_layout).performClick();
        Intent portal = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://school-portal.example/login/", portal.getDataString());

        new PreferenceStore(main).putString("buttonAction", "0");
        fragment.getView().findViewById(R.id.right_image).performClick();
        assertEquals("Please wait while content is loading", ShadowToast.getTextOfLatestToast());
        new PreferenceStore(main).putString("buttonAction", "1");
        fragment.getView().findViewById(R.id.right_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fm.getBackStackEntryCount());
    }

    @Test
    public void webScreenShowsTheGivenPage() {
        Intent page = new Intent().setClassName("com.zenneto.tbl", WebActivity.class.getName()).putExtra("URL", "https://www.bank.example/");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        assertEquals("https://www.bank.example/", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
