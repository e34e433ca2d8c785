package com.zenneto.tbl.offline;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.homeandothers.HelpFAQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpFAQActivityTest {

    @Test
    public void helpPageIsLoadedIntoItsWebView() throws Exception {
        PublicScreens.server();
        HelpFAQActivity help = Robolectric.buildActivity(HelpFAQActivity.class, PublicScreens.fromLogin(R.id.img_faq)).setup().get();
        ViewGroup content = help.findViewById(R.id.content_help);
        waitFor(() -> content.getChildCount() > 0);
        assertEquals("<h3>Help</h3><p>Call 16230 at any time.</p>",
                shadowOf((WebView) content.getChildAt(0)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void offlineItShowsTheConnectionAlert() throws Exception {
        PublicScreens.server();
        Intent faq = PublicScreens.fromLogin(R.id.img_faq); // the connection is lost after the tap
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HelpFAQActivity.class, faq).setup();
        assertEquals("Internet Connection Error", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText());
    }
}
