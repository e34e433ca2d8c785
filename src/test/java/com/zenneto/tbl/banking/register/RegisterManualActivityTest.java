package com.zenneto.tbl.banking.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenneto.tbl.R;
import com.zenneto.tbl.offline.PublicScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterManualActivityTest {

    /** Login screen's Register link -> the registration option screen's manual row -> the manual in the web view. */
    @Test
    public void theManualOpensFromTheRegistrationOptions() throws Exception {
        RegisterChannelActivity options = Robolectric.buildActivity(RegisterChannelActivity.class,
                PublicScreens.fromLogin(R.id.register_account)).setup().get();
        options.findViewById(R.id.manual_option).performClick();
        RegisterManualActivity manual = PublicScreens.next(options, RegisterManualActivity.class);
        assertEquals("https://www.lender-portal.example//assets/form/Self%20Registration%20Manual.pdf",
                shadowOf((WebView) manual.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
