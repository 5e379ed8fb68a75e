/*
 * After the device finishes booting, re-requests the daily quote alarm and the weekly exercise
 * alarm, for whichever of the two is enabled in GlobalState. Each one is requested by a broadcast
 * to NotificationScheduleReceiver carrying its id and a set flag of true. That makes the receiver
 * build the notification and schedule it again.
 */
package com.teltafen.nnect.ui.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltafen.nnect.MainActivity;
import com.teltafen.nnect.ui.settings.GlobalState;

public class NotificationBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms registered with AlarmManager do not survive a reboot, so they are restored here.
        // Other actions are ignored.
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            GlobalState globals = (GlobalState) context.getApplicationContext();

            if (globals.getEnableQuoteNotification()) {
                Intent i = new Intent(context, NotificationScheduleReceiver.class);
                i.putExtra(NotificationScheduleReceiver.PI_ID, MainActivity.PI_DAILY_ID);
                i.putExtra(NotificationScheduleReceiver.PI_SET, true);
                try {
                    context.sendBroadcast(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (globals.getEnableExerciseNotification()) {
                Intent i = new Intent(context, NotificationScheduleReceiver.class);
                i.putExtra(NotificationScheduleReceiver.PI_ID, MainActivity.PI_WEEKLY_ID);
                i.putExtra(NotificationScheduleReceiver.PI_SET, true);
                try {
                    context.sendBroadcast(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
