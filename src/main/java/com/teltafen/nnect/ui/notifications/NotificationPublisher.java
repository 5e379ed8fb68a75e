/*
 * Posts a notification handed over inside an alarm's intent. It is the target of the pending
 * intents built by NotificationScheduleReceiver, which put the prebuilt Notification and its id
 * into the extras.
 */
package com.teltafen.nnect.ui.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.teltafen.nnect.MainActivity;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "reconnect-notification-id";
    public static String NOTIFICATION = "reconnect-notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);

        // Notification channels exist only from API 26 on. The channel id here matches the one the
        // scheduler sets on its builder.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel mChannel = new NotificationChannel(MainActivity.NOTIFICATION_CHANNEL_ID, "NOTIFICATION_CHANNEL_NAME", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(mChannel);
        }

        // The id is the scheduler's pi_id, so the daily and weekly notifications each replace only
        // their own earlier posting. A missing id gives 0.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        if (notificationManager != null) {
            notificationManager.notify(id, notification);
        }
    }
}
