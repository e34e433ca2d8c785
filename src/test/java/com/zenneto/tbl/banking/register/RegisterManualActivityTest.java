package com.zenneto.tbl.banking.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.PublicScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterManualActivityTest {

    /** Login screen's Register link -> the registration option screen's manual row -> the manual in the web view, its PDF in the system viewer. */
    @Test
    public void theManualOpensFromTheRegistrationOptions() throws Exception {
        RegisterChannelActivity options = Robolectric.buildActivity(RegisterChannelActivity.class,
                PublicScreens.fromLogin(R.id.register_account)).setup().get();
        options.findViewById(R.id.manual_option).performClick();
        RegisterManualActivity manual = PublicScreens.next(options, RegisterManualActivity.class);
        String pdf = "https://www.lender-portal.example//assets/form/Self%20Registration%20Manual.pdf";
        assertEquals(pdf, shadowOf((WebView) manual.findViewById(R.id.wv)).getLastLoadedUrl());
        // the web view hands the PDF it cannot show on as a download: the system's viewer gets it
        shadowOf((WebView) manual.findViewById(R.id.wv)).getDownloadListener().onDownloadStart(pdf, "", "", "application/pdf", 0);
        Intent viewer = shadowOf(manual).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + pdf, viewer.getAction() + " " + viewer.getData());
    }
}
