package com.zenneto.tbl.banking.register;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zenneto.tbl.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterManualActivityTest {

    @Test
    public void theManualOpensInTheWebView() {
        RegisterManualActivity manual = Robolectric.buildActivity(RegisterManualActivity.class).setup().get();
        assertEquals("https://www.lender-portal.example//assets/form/Self%20Registration%20Manual.pdf",
                shadowOf((WebView) manual.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
