package com.zenneto.tbl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zenneto.tbl.MainActivityScreen.MainActivity;

/** The receipt of a failed payment (a top-up's failure extras): its message and details without a reference; back goes home. */
@RunWith(RobolectricTestRunner.class)
public class SuccessFailedActivityTest {

    @Test
    public void aFailureShowsItsMessageWithoutAReferenceAndBackGoesToTheMainScreen() {
        Intent failure = new Intent().putExtra("message", "Insufficient balance.").putExtra("transactionRefNo", "")
                .putExtra("from", "10110000012345").putExtra("to", "01711000001").putExtra("isSuccess", "n")
                .putExtra("type", "TopUp").putExtra("narration", "");
        SuccessFailedActivity screen = Robolectric.buildActivity(SuccessFailedActivity.class, failure).setup().get();
        assertEquals("Insufficient balance.", ((TextView) screen.findViewById(R.id.message_text)).getText().toString());
        assertEquals("From: 10110000012345\nTo: 01711000001\nType: TopUp\n",
                ((TextView) screen.findViewById(R.id.details_text)).getText().toString());

        screen.onBackPressed();
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(screen.isFinishing());
    }
}
