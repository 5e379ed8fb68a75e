/*
 * Schedules or cancels the repeating daily quote and weekly exercise reminders. Each broadcast
 * carries an id (daily or weekly) and a set flag. When the flag is set, a random text is picked
 * from the matching string array, a notification is built, and a first delay is computed. An
 * inexact repeating wall-clock alarm is then registered that fires NotificationPublisher with the
 * prebuilt notification. When the flag is false, the same pending intent is rebuilt without a
 * notification and cancelled. Because the notification is built at scheduling time, every repeat
 * of an alarm shows the text chosen then.
 */
package com.teltafen.nnect.ui.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.teltafen.nnect.MainActivity;
import com.teltafen.nnect.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

public class NotificationScheduleReceiver extends BroadcastReceiver {

    public static String PI_ID = "reconnect-pi-id";
    public static String PI_SET = "reconnect-pi-todo";
    private static final String default_notification_channel_id = "default" ;

    @Override
    public void onReceive(Context context, Intent intent) {
        long delay;
        long interval;
        String content;
        String contentTitle;
        Notification notification;
        // A missing id is treated as the daily reminder, and a missing flag means cancel.
        int pi_id = intent.getIntExtra(PI_ID,MainActivity.PI_DAILY_ID);
        boolean todo = intent.getBooleanExtra(PI_SET, false);
        if (todo) {
            Random rand = new Random();
            switch (pi_id) {
                case MainActivity.PI_DAILY_ID:
                    // Quote of the day, repeated every 24h.
                    interval = AlarmManager.INTERVAL_DAY;
                    contentTitle = context.getResources().getString(R.string.quote_reminder_title);
                    int NumberOfQuotes =  context.getResources().getStringArray(R.array.quote_reminder_content_arr).length;
                    content = context.getResources().getStringArray(R.array.quote_reminder_content_arr)[rand.nextInt(NumberOfQuotes)];
                    break;
                case MainActivity.PI_WEEKLY_ID:
                    // 604,800,000 ms is seven days of 24 hours.
                    interval = 604_800_000; // Check once per week.
                    contentTitle = context.getResources().getString(R.string.exercise_reminder_title);
                    int NumberOfExercises =  context.getResources().getStringArray(R.array.exercise_reminder_content_arr).length;
                    content = context.getResources().getStringArray(R.array.exercise_reminder_content_arr)[rand.nextInt(NumberOfExercises)];
                    break;
                // Unknown ids schedule nothing and cancel nothing.
                default:
                    return;
            }
            notification = getNotification(context, content, contentTitle, pi_id);
            delay = getDelay(pi_id);

            scheduleNotification(context, pi_id, notification, delay, interval);
        } else {
            // Cancelling needs no notification. Pending intents are matched by request code and
            // action, not by extras, so this finds the one created when scheduling.
            PendingIntent pendingIntent = getNotificationPendingIntent(context, null, pi_id);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            cancelNotification(alarmManager, pendingIntent);
        }
    }


    private Notification getNotification(Context context, String content, String title, int pi_id) {

        // The "default" channel passed here is replaced by setChannelId below with the id of the
        // channel that NotificationPublisher creates.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, default_notification_channel_id );

        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_launcher_foreground);
        builder.setAutoCancel(true);
        builder.setChannelId(MainActivity.NOTIFICATION_CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_reconnect_notification);
        // Create the notification.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(content));
        // Tapping the notification opens the main activity.
        Intent showResultsIntent = new Intent(context, MainActivity.class);
        // The id goes to MainActivity as an extra. Used as the request code below, it also keeps
        // the daily and weekly tap intents apart.
        showResultsIntent.putExtra(PI_ID,pi_id);
        // NEW_TASK is required to start an activity from a receiver's context, and the clear flags
        // replace any existing task.
        showResultsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, pi_id, showResultsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        return builder.build();
    }

    /**
     * Returns the milliseconds from now to the first alarm. In the computed cases, this is
     * midnight today plus whole days plus nine hours, minus the current time.
     */
    private long getDelay(int pi_id) {
        long delay = 0;  // future start -> equivalent with delay

        Calendar c = Calendar.getInstance();  // work with the current time
        Date now = Calendar.getInstance().getTime();
        Date currentMidnight = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)).getTime();

        // Delays are counted from midnight today to 9 AM on the target day.
        switch (pi_id) {
            case MainActivity.PI_DAILY_ID:  // Quote of the day -> start at 9 AM next day if not called between 8 AM and 10 PM.
                int hour = c.get(Calendar.HOUR_OF_DAY);
                // For hours 8 through 22 (08:00 to 22:59), the first alarm is exactly 24 hours
                // from now. Otherwise it is 09:00 on the next calendar day. At 23:00 the delay is
                // 24h + 9h - 23h = 10h. At 02:00 it is 31h, which is 09:00 tomorrow, not today.
                if (hour >= 8 & hour <= 22) {
                    // The quote of the day is called between 8 AM and 10 PM, the first alarm comes one day later.
                    // The Alarm is repeated 24 hours.
                    delay = AlarmManager.INTERVAL_DAY;
                } else {
                    // The quote of the day is called outside high working hours. The processes is started at 9 AM next day.
                    // The Alarm is repeated 24 hours.
                    delay = (currentMidnight.getTime() + AlarmManager.INTERVAL_DAY + 9*AlarmManager.INTERVAL_HOUR - now.getTime());
                }
                break;
            case MainActivity.PI_WEEKLY_ID: // Exercise of the week.
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so this is the number of days
                // until Saturday. Wednesday (4) gives 3.
                int currentDay = c.get(Calendar.DAY_OF_WEEK);
                int numOfDays = Calendar.SATURDAY - currentDay;
                // On Saturday the count is 0, so it becomes 7 and the alarm goes to next Saturday,
                // even if it is still before 09:00.
                if (numOfDays <= 0) {
                    numOfDays = 7 + numOfDays;  // Saturday -> next Saturday
                }
                // Example for Wednesday at 15:00: 3 days + 9h - 15h = 57h, which lands on Saturday
                // at 09:00.
                delay = (currentMidnight.getTime() + numOfDays * AlarmManager.INTERVAL_DAY + 9*AlarmManager.INTERVAL_HOUR - now.getTime());
                break;
        }
        return delay;
    }

    private void scheduleNotification(Context context, int pi_id, Notification notification, long delay, long interval) {

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching pending intent, so
        // rescheduling swaps in the new notification.
        PendingIntent pendingIntent = getNotificationPendingIntent(context, notification, pi_id);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmManager != null) {
            try {
                // The trigger is the wall-clock time now plus the delay. RTC_WAKEUP wakes the
                // device, and because the alarm is inexact, the system may shift each delivery.
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                                                Calendar.getInstance().getTime().getTime() + delay,
                                                interval,
                                                pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private PendingIntent getNotificationPendingIntent(Context context, Notification notification, int pi_id) {
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        // The action string, together with the request code, keeps the daily and weekly pending
        // intents separate, since extras are ignored when pending intents are matched.
        notificationIntent.setAction(Integer.toString(pi_id));  // Include pi_id to create distinct intents.
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, pi_id);
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
        return PendingIntent.getBroadcast(context, pi_id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void cancelNotification(AlarmManager alarmManager, PendingIntent pendingIntent) {
        alarmManager.cancel(pendingIntent);
    }
}
