package com.zenneto.tbl.others;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.R;
import storage.PreferenceStore;
import stubserver.BankServer;

/** The user's messages and the bank's news (NewsNotification through RetrofitInterfaceNewsEvent) from the stub bank. */
@RunWith(RobolectricTestRunner.class)
public class NewsNotificationTest {

    @Before
    public void startServer() throws Exception {
        BankServer.start().bank().reset();
    }

    static RecyclerView open(boolean notifications, String skyId, NewsNotification[] screen) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new PreferenceStore(context).putString("sky_id", skyId);
        Intent intent = new Intent(context, NewsNotification.class).putExtra("notification", notifications);
        screen[0] = Robolectric.buildActivity(NewsNotification.class, intent).setup().get();
        return screen[0].findViewById(R.id.newsList);
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void theUsersMessagesAreListedAndOneOpensItsBody() throws Exception {
        NewsNotification[] screen = new NewsNotification[1];
        RecyclerView list = open(true, "5001", screen);
        waitFor(() -> list.getAdapter() != null);
        // the message to everyone and the one to this user, not the other user's
        assertEquals(2, list.getAdapter().getItemCount());
        RecyclerView.ViewHolder second = row(list, 1);
        assertEquals("Card bill due", ((TextView) second.itemView.findViewById(R.id.headlineText)).getText().toString());
        second.itemView.performClick();
        assertEquals(View.VISIBLE, screen[0].findViewById(R.id.details_webView).getVisibility());
        assertEquals("Details", ((TextView) screen[0].findViewById(R.id.title)).getText().toString());
        screen[0].onBackPressed();
        assertEquals("Notifications", ((TextView) screen[0].findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aRefusedRequestShowsNoDataFound() throws Exception {
        open(true, "9999", new NewsNotification[1]);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("No Data Found", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }

    @Test
    public void newsAndEventsAreListed() throws Exception {
        RecyclerView list = open(false, "", new NewsNotification[1]);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Bangla QR payments", ((TextView) row(list, 1).itemView.findViewById(R.id.headlineText)).getText().toString());
    }
}
