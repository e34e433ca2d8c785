package com.zenneto.tbl.others;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.zenneto.tbl.MainActivityScreen.MainActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

/** The user's messages and the bank's news (NewsNotification through RetrofitInterfaceNewsEvent) from the stub bank. */
@RunWith(RobolectricTestRunner.class)
public class NewsNotificationTest {

    BankSession bank;

    @Before
    public void startServer() throws Exception {
        bank = new BankSession();
    }

    MainActivity main() throws Exception {
        return Robolectric.buildActivity(MainActivity.class, bank.logInAsTheApp()).setup().get();
    }

    /** The screen that the main screen's bell (the messages) or News tile opens. */
    static RecyclerView open(MainActivity main, int tile, NewsNotification[] screen) throws Exception {
        screen[0] = Robolectric.buildActivity(NewsNotification.class, BankSession.open(main, tile)).setup().get();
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
        RecyclerView list = open(main(), R.id.imgNotification, screen);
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
        MainActivity main = main();
        bank.server.bank().customer(BankSession.USER).put("skyId", "5999"); // the bank no longer knows the login's sky id
        open(main, R.id.imgNotification, new NewsNotification[1]);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && "No Data Found".equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText()));
    }

    @Test
    public void newsAndEventsAreListed() throws Exception {
        RecyclerView list = open(main(), R.id.imgNewsUpdateLayout, new NewsNotification[1]);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Bangla QR payments", ((TextView) row(list, 1).itemView.findViewById(R.id.headlineText)).getText().toString());
    }
}
