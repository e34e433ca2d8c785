package app.altevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import com.zenneto.tbl.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.transfer.HomeFragment;

/** The home screen's school fees tile (the portal link, back) and the web page screen of the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AlteVikFragmentTest {

    static MainActivity main() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, new BankSession().logInAsTheApp()).setup().get();
    }

    @Test
    public void schoolFeesTileOpensThePortalAndBackReturnsHome() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.imgFragmentLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = main.getSupportFragmentManager();
        AlteVikFragment fragment = (AlteVikFragment) fm.findFragmentById(R.id.frame);
        assertEquals(0, main.currentTab);

        fragment.getView().findViewById(R.id.row_layout).performClick();
        Intent portal = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://school-portal.example/login/", portal.getDataString());

        fragment.getView().findViewById(R.id.right_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fm.findFragmentById(R.id.frame) instanceof HomeFragment);
    }

    @Test
    public void theSettingsTabsAboutUsShowsThePage() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.profile_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView menu = main.findViewById(R.id.recycleMenu);
        menu.measure(0, 0);
        menu.layout(0, 0, 1000, 5000);
        menu.getChildAt(0).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("https://www.bank.example/about-us/", shadowOf((WebView) web.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
