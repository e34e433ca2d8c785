package com.zenneto.tbl.pushnotification;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.auth.NewsItem;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;

/** The message center (PushNotificationActivity, api_my_message/readMessage) and its failure path. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationActivityTest {

    ServerSocket internet;
    BankSession bank;

    /** The screen first checks the internet at http://www.google.com: the proxy setting sends that to a local "200 OK". */
    @Before
    public void startServers() throws Exception {
        bank = new BankSession();
        internet = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!internet.isClosed()) {
                try (Socket client = internet.accept()) {
                    client.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
                } catch (IOException closed) {
                }
            }
        }).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(internet.getLocalPort()));
    }

    @After
    public void stopInternet() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        internet.close();
    }

    /** The message center after the login (which keeps the customer's sky id); the bank forgets him first when asked. */
    PushNotificationActivity open(boolean forgotten) throws Exception {
        bank.logInAsTheApp();
        if (forgotten) {
            bank.server.bank().customer(BankSession.USER).put("skyId", "5999");
        }
        return Robolectric.buildActivity(PushNotificationActivity.class).setup().get();
    }

    @Test
    public void theUsersMessagesAreListed() throws Exception {
        ListView list = open(false).findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Card bill due", ((NewsItem) list.getAdapter().getItem(1)).getHeadline());
    }

    @Test
    public void aFailedFetchShowsTheScreensNoNoticeMessage() throws Exception {
        open(true);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Sorry, currently there is no notice for you.".equals(String.valueOf(
                        org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }
}
