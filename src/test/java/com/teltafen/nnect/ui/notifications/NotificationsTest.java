/*
 * Robolectric tests of the reminder receivers. NotificationScheduleReceiver sets or cancels one
 * repeating RTC_WAKEUP alarm per PI_ID: 1 for the daily quote and 7 for the weekly exercise. Each
 * alarm's PendingIntent carries a ready notification to NotificationPublisher, which posts it when
 * fired. The tests send broadcasts, idle the main looper so the receivers run, and then read the
 * shadow alarm and notification managers. They check the first trigger times, a cancel of one
 * reminder, posting on the shared channel, and a boot broadcast that schedules only the reminders
 * enabled in preferences. Some tests change the default time zone, and it is restored after each
 * one.
 */
package com.teltafen.nnect.ui.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.teltafen.nnect.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken when JUnit creates the instance for each test, before any test changes it, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private void send(Intent intent) {
        // sendBroadcast only queues delivery. Idling the main looper runs onReceive before the
        // caller asserts.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void schedule(int id, boolean set) {
        send(new Intent(app, NotificationScheduleReceiver.class)
                .putExtra(NotificationScheduleReceiver.PI_ID, id)
                .putExtra(NotificationScheduleReceiver.PI_SET, set));
    }

    /** Actions ("1", "7") of the alarms set, each firing NotificationPublisher. */
    public static List<String> alarmActions(Context c) {
        // Public and static so other test classes can list the alarms. It also asserts that every
        // alarm targets NotificationPublisher.
        List<String> actions = new ArrayList<>();
        for (ScheduledAlarm a : shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            assertEquals(NotificationPublisher.class.getName(), i.getComponent().getClassName());
            actions.add(i.getAction());
        }
        return actions;
    }

    private ScheduledAlarm alarm(String action) {
        for (ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        // An AssertionError fails the test and names the missing action.
        throw new AssertionError("no alarm " + action);
    }

    private Notification notificationOf(ScheduledAlarm a) {
        // The notification is stored ready-made as a Parcelable extra of the alarm's intent.
        return shadowOf(a.operation).getSavedIntent().getParcelableExtra(NotificationPublisher.NOTIFICATION);
    }

    /** Makes "now" hh:30 local time by picking the default zone's offset. */
    private static void localTimeIs(int hour) {
        // The minute of the day in UTC, from 0 to 1439.
        long utcMinute = now() / 60000 % 1440;
        // Java's % can be negative, so 1440 is added before the second %. At 14:10 UTC (850) with
        // hour 12: 750 - 850 = -100, which becomes 1340, or GMT+22:20, making local time 12:30 the
        // next day.
        long offset = ((hour * 60 + 30 - utcMinute) % 1440 + 1440) % 1440;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT+%02d:%02d", offset / 60, offset % 60)));
    }

    /** The clock the receiver reads (Calendar), not Robolectric's. */
    private static long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Gives 9:00:00.000 local time, daysAhead days from today. If toSaturday is set, it then moves
     * forward to the first Saturday, staying put if that day already is one.
     */
    private static long nineAm(int daysAhead, boolean toSaturday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 9);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DATE, daysAhead);
        while (toSaturday && c.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) c.add(Calendar.DATE, 1);
        return c.getTimeInMillis();
    }

    @Test
    public void scheduleSetsDailyQuoteAndWeeklyExerciseAlarms() {
        schedule(1, true);
        schedule(7, true);

        ScheduledAlarm quote = alarm("1");
        ScheduledAlarm exercise = alarm("7");
        assertEquals(AlarmManager.RTC_WAKEUP, quote.type);
        // INTERVAL_DAY is 86,400,000 ms; the exercise alarm repeats every seven days.
        assertEquals(AlarmManager.INTERVAL_DAY, quote.interval);
        assertEquals(7 * AlarmManager.INTERVAL_DAY, exercise.interval);
        assertEquals(1, shadowOf(quote.operation).getSavedIntent().getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0));
        assertEquals(7, shadowOf(exercise.operation).getSavedIntent().getIntExtra(NotificationPublisher.NOTIFICATION_ID, 0));

        Notification q = notificationOf(quote);
        Notification e = notificationOf(exercise);
        // Both reminders use this channel id.
        assertEquals("02042016", q.getChannelId());
        assertEquals(app.getString(R.string.quote_reminder_title), q.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.quote_reminder_content_arr))
                .contains(q.extras.getString(Notification.EXTRA_TEXT)));
        assertEquals(app.getString(R.string.exercise_reminder_title), e.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.exercise_reminder_content_arr))
                .contains(e.extras.getString(Notification.EXTRA_TEXT)));
        // Tapping it opens the app on that reminder.
        Intent tap = shadowOf(q.contentIntent).getSavedIntent();
        // A tap opens MainActivity with the same PI_ID, which MainActivity uses to pick the
        // screen.
        assertEquals("com.teltafen.nnect.MainActivity", tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra(NotificationScheduleReceiver.PI_ID, 0));
    }

    @Test
    public void firstAlarmComesAtTheRuleTimes() {
        localTimeIs(12);
        long before = now();
        schedule(1, true);
        schedule(7, true);
        long after = now();
        long daily = alarm("1").triggerAtTime;
        // The receiver reads the clock itself, so the trigger is checked against the times just
        // before and just after scheduling. At 12:30 the quote alarm falls exactly one day later.
        assertTrue(daily >= before + AlarmManager.INTERVAL_DAY && daily <= after + AlarmManager.INTERVAL_DAY);
        // The weekly alarm goes to 9:00 on the first Saturday from tomorrow, within a second.
        assertEquals(nineAm(1, true), alarm("7").triggerAtTime, 1000);

        localTimeIs(23);
        schedule(1, true);
        // At 23:30 the daily alarm goes to 9:00 the next morning instead of a full day ahead.
        assertEquals(nineAm(1, false), alarm("1").triggerAtTime, 1000);
    }

    @Test
    public void cancelRemovesOnlyThatReminder() {
        schedule(1, true);
        schedule(7, true);
        // PI_SET false cancels reminder 1 and leaves reminder 7 set.
        schedule(1, false);
        assertEquals(Arrays.asList("7"), alarmActions(app));
    }

    @Test
    public void firedAlarmPostsTheReminder() {
        schedule(7, true);
        // Broadcasting the alarm's saved intent acts as the alarm firing. The publisher posts the
        // notification under NOTIFICATION_ID 7 and creates the channel.
        send(shadowOf(alarm("7").operation).getSavedIntent());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(nm).getNotification(7);
        assertNotNull(posted);
        assertEquals("02042016", posted.getChannelId());
        assertNotNull(nm.getNotificationChannel("02042016"));
        assertEquals(app.getString(R.string.exercise_reminder_title), posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bootSchedulesOnlyEnabledReminders() {
        // Preference file and key read when the phone starts; commit writes them before the
        // broadcast. The exercise key is left unset, and the result shows that it counts as on.
        app.getSharedPreferences("reconnectPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("EnableQuoteNotification", false).commit();
        // The boot broadcast reaches the boot receiver, which should schedule only the exercise
        // reminder.
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(Arrays.asList("7"), alarmActions(app));
    }
}
