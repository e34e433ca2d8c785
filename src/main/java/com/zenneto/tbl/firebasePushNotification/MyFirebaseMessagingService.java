/*
 * Turns incoming Firebase data messages into one system notification that opens
 * NewsEventsRowActivity with the message id attached. onMessageReceived passes the payload to
 * handleMessageData, which copies image, messageId, title and body into instance fields. With an
 * image URL, ImageLoadTask downloads a bitmap on the same thread and records 200 or 500 in
 * imageStatus; without one, 500 is set directly. showNotification then reads those shared fields.
 * onNewToken saves refreshed registration tokens through TokenStore.
 */
package com.zenneto.tbl.firebasePushNotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenneto.tbl.NewsEventsRowActivity;
import com.zenneto.tbl.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.ImageDownloader;
import push.TokenStore;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

    Bitmap bigPicture;
    String imageUrl,messageId,body,title;
    int imageStatus;
    /**
     * Alternating off/on durations in milliseconds, starting with an initial delay; on Android O
     * and later the channel's own pattern applies instead.
     */
    private long[] vibratePattern = { 100, 0, 0, 0, 0, 0, 200, 200, 500, 0, 0, 0, 0, 0,200, 200, 500, 0, 0, 0, 0, 0,50,50, 1000};

    /**
     * Synchronized because every message writes the same fields that showNotification reads; run()
     * is called directly, not on a new thread, so the download and the notification finish before
     * the lock is released.
     */
    private synchronized void handleMessageData( Map data)
    {
        imageUrl = (String) data.get("image");
        messageId = (String) data.get("messageId");
        title = (String) data.get("title");
        body = (String) data.get("body");
        new StringBuilder().append("title : ").append(title);
        if (imageUrl != null)
        {
            new ImageLoadTask().run();
        }
        else
        {
            imageStatus = 500;
            showNotification();
        }

    }

    @Override
    public void onMessageReceived( RemoteMessage remoteMessage)
    {
        handleMessageData(remoteMessage.getData());
    }
    @Override
    public void onNewToken( String token)
    {
        new StringBuilder().append("Refreshed token: ").append(token);
        TokenStore.saveToken(this, token);
    }

    public void showNotification()
    {
        Intent intent = new Intent(this, NewsEventsRowActivity.class);
        intent.putExtra("message_id",messageId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
        // notification overwrites its extras with the latest message_id.
        PendingIntent pendingIntent =PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The big picture is set only when the download reported 200 and returned a bitmap;
        // otherwise the style receives null.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "channel_id")
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture((imageUrl!=null&&imageStatus==200&&bigPicture!=null)?bigPicture:null))
                .setLargeIcon(bigPicture)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setVibrate(vibratePattern)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try
        {
            // Channels exist only from API 26, where the builder is switched to the channel id
            // from resources; the "channel_id" passed to the constructor matters only below that
            // level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                String channelId = getString(R.string.default_notification_channel_id);
                // Creating a channel whose id already exists updates its name and description to
                // the current title and body, but sound and vibration keep their first-created
                // values.
                NotificationChannel channel = new NotificationChannel(channelId,title,NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription(body);
                channel.setSound(defaultSoundUri,new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .build());
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(true);
                notificationManager.createNotificationChannel(channel);
                notificationBuilder.setChannelId(channelId);
            }
            // The fixed id 90 makes each message replace the previous notification instead of
            // stacking.
            notificationManager.notify(90, notificationBuilder.build());
        }
        catch (Exception e)
        {
            e.getMessage();
        }

    }


    /**
     * Runs synchronously inside handleMessageData; any exception from the download still produces
     * a text-only notification with status 500.
     */
    private class ImageLoadTask implements Runnable
    {
        @Override
        public void run()
        {
            // Cleared first so a bitmap left from an earlier message never appears with this one.
            bigPicture = null;
            try
            {
                ImageDownloader imageDownloader = new ImageDownloader();
                bigPicture = imageDownloader.download(imageUrl,MyFirebaseMessagingService.this);
                if (bigPicture==null)
                {
                    imageStatus=500;
                }
                else
                {
                    imageStatus=200;
                }
                showNotification();
            }
            catch (Exception e)
            {
                imageStatus=500;
                showNotification();
                e.printStackTrace();
            }
        }
    }
}
