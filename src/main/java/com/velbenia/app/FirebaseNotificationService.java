/*
 * Turns each incoming Firebase Cloud Messaging message into a system notification. The title and
 * text come from the "title" and "message" entries of the message's data map, and tapping the
 * notification opens WelcomeActivity. On Android O and later, the notification channel is created
 * before posting, because notifications there must name a channel.
 */
package com.velbenia.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class FirebaseNotificationService extends FirebaseMessagingService {

    /**
     * The same id is used to create the channel and to build each notification, so the two must
     * stay equal.
     */
    private final String CHANNEL_ID = "channel_id";

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);

        Intent intent = new Intent(this, WelcomeActivity.class);
        NotificationManager notification_manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // A random int is both the notification id and the PendingIntent request code, so each
        // message usually gets its own notification and intent rather than replacing the previous
        // one.
        int notification_id = new Random().nextInt();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(notification_manager);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once; CLEAR_TOP reuses an existing
        // WelcomeActivity in the task by clearing the activities above it.
        PendingIntent pending_intent = PendingIntent.getActivities(this, notification_id, new Intent[]{intent}, PendingIntent.FLAG_ONE_SHOT);

        // A missing "title" or "message" key yields null, and the notification is posted without
        // that text.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(message.getData().get("title"))
                .setContentText(message.getData().get("message"))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setContentIntent(pending_intent).build();

        notification_manager.notify(notification_id, notification);
    }

    /**
     * Creates a high-importance channel with white lights. Once a channel exists, calling this
     * again with the same id leaves its importance as the system already holds it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel(NotificationManager notification_manager) {
        CharSequence channel_name = "channelName";
        String channel_description = "New Notification";
        int channel_important = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel notification_channel = new NotificationChannel(CHANNEL_ID, channel_name, channel_important);

        notification_channel.setDescription(channel_description);
        notification_channel.enableLights(true);
        notification_channel.setLightColor(Color.WHITE);
        notification_manager.createNotificationChannel(notification_channel);
    }
}
