package com.zenneto.tbl.firebasePushNotification;

import static com.zenneto.tbl.Network.BankSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.zenneto.tbl.NewsEventsRowActivity;
import com.zenneto.tbl.Network.BankSession;
import com.zenneto.tbl.R;
import push.TokenStore;

/** A push message as the host hands it to the service: a notification that opens the message it names. */
@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void aPushMessageIsShownAsANotificationThatOpensTheMessage() throws Exception {
        new BankSession().logInAsTheApp(); // the login keeps the customer's sky id, which the message's request sends
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage.Builder("100000000000@fcm.googleapis.com")
                .addData("title", "Card bill due").addData("body", "Your card bill is due.").addData("messageId", "2").build());

        Notification notification = shadowOf(service.getSystemService(NotificationManager.class)).getNotification(90);
        assertEquals("Card bill due", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(NewsEventsRowActivity.class.getName(), open.getComponent().getClassName());

        NewsEventsRowActivity message = Robolectric.buildActivity(NewsEventsRowActivity.class, open).setup().get();
        TextView body = message.findViewById(R.id.description);
        waitFor(() -> body.getText().length() > 0);
        assertEquals("Your credit card bill of BDT 35,000.00 is due on 20 December.", body.getText().toString());

        service.onNewToken("fcm-token-2");
        assertEquals("fcm-token-2", TokenStore.loadToken(service));
    }
}
