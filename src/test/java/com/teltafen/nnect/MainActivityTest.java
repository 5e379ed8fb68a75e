/*
 * Robolectric tests that start MainActivity and check what it sets up. It shows the quote of the
 * day, and it has a four-tab bottom bar with the quote tab selected. Its day and week numbers
 * agree with the GlobalState application. It enables or disables the boot receiver according to
 * the reminder settings, and it sends one scheduling broadcast per enabled reminder. Its settings
 * button opens SettingsActivity, and a reminder id in the starting intent opens that reminder's
 * screen. Each test builds its own activity. Reminder flags set on the application before building
 * decide what the activity does.
 */
package com.teltafen.nnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teltafen.nnect.ui.notifications.NotificationBootReceiver;
import com.teltafen.nnect.ui.notifications.NotificationScheduleReceiver;
import com.teltafen.nnect.ui.quote.QuoteFragment;
import com.teltafen.nnect.ui.settings.GlobalState;
import com.teltafen.nnect.ui.settings.SettingsActivity;

import java.io.FileOutputStream;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Cast to GlobalState because the tests read and set reminder flags and the day and week
     * numbers through it. The cast throws at construction if the application class is anything
     * else.
     */
    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    /**
     * Identifies NotificationBootReceiver so its enabled state, which MainActivity switches, can
     * be queried from the package manager.
     */
    private final ComponentName boot = new ComponentName(app, NotificationBootReceiver.class);

    @Test
    public void opensOnTodaysQuote() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int day = activity.getQuoteOfTheDayNumber();
        // Index the quote array with the activity's own day number. Element 0 of the extracted
        // pair is the text expected in text_quote.
        String[] quote = QuoteFragment.extractJson(activity.getResources().getStringArray(R.array.quotes_of_the_day)[day]);
        assertEquals(quote[0], ((TextView) activity.findViewById(R.id.text_quote)).getText().toString());

        // The README's start command: the first screen, drawn as the user sees it.
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws on a zero width or height, so this relies on the decor view
        // having been laid out by setup().
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, so the target folder must exist or
        // FileOutputStream throws. PNG is lossless, so the quality value of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void setsUpTabsNumbersRemindersAndSettings() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(a.getSupportActionBar());
        var tabs = ((BottomNavigationView) a.findViewById(R.id.nav_view)).getMenu();
        assertEquals(4, tabs.size());
        // The quote tab, item 0, is the one checked at start.
        assertTrue(tabs.getItem(0).isChecked());
        assertEquals(R.id.navigation_quote, tabs.getItem(0).getItemId());
        // The activity's numbers must match those held in the application, which other screens
        // read.
        assertEquals(a.getQuoteOfTheDayNumber(), app.getQuoteOfTheDayNumber());
        assertEquals(a.getExerciseNumber(), app.getExerciseOfTheWeekNumber());

        // With default settings the boot receiver is enabled, so alarms can be set again after a
        // restart.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        // Robolectric records every broadcast the app sent. Exactly two means one per reminder:
        // quote (id 1) first, then exercise (id 7).
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        for (Intent i : sent) {
            assertEquals(NotificationScheduleReceiver.class.getName(), i.getComponent().getClassName());
            // PI_SET true asks the receiver to set the alarm; false would cancel it.
            assertTrue(i.getBooleanExtra(NotificationScheduleReceiver.PI_SET, false));
        }
        assertEquals(1, sent.get(0).getIntExtra(NotificationScheduleReceiver.PI_ID, 0));
        assertEquals(7, sent.get(1).getIntExtra(NotificationScheduleReceiver.PI_ID, 0));

        a.findViewById(R.id.btnSettings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bothRemindersOffDisablesBootReceiver() {
        // Both reminders are switched off before the activity starts. Then it must disable the
        // boot receiver and send no broadcast at all, not even a cancel.
        app.setEnableQuoteNotification(false);
        app.setEnableExerciseNotification(false);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(boot));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    /**
     * Starts the activity the way a tapped reminder does, with PI_ID in the intent. Returns the
     * view with the given id, or null if that screen is not shown.
     */
    private View fromReminder(int id, int view) {
        Intent i = new Intent(app, MainActivity.class).putExtra(NotificationScheduleReceiver.PI_ID, id);
        return Robolectric.buildActivity(MainActivity.class, i).setup().get().findViewById(view);
    }

    @Test
    public void reminderIdOpensItsScreen() {
        // Id 7 must land on the exercise screen and id 1 on the quote screen.
        assertNotNull(fromReminder(7, R.id.tvExerciseTitle));
        assertNotNull(fromReminder(1, R.id.text_quote));
    }

    @Test
    public void dayAndWeekNumbersWrapRoundTheirArrays() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // One day is 24 * 60 * 60 * 1000 = 86,400,000 ms.
        long now = System.currentTimeMillis(), day = 86_400_000L;
        // Integer division counts whole days since the reference moment. The quote index is that
        // count modulo the array length, so 1000 days with 300 quotes gives index 100.
        long days = (now - new GregorianCalendar(2019, 10, 17).getTimeInMillis()) / day; // since 17 Nov 2019
        // Weeks are whole days from a reference two days earlier, divided by 7, and then taken
        // modulo the exercise array length.
        long weeks = (now - new GregorianCalendar(2019, 10, 15).getTimeInMillis()) / day / 7;
        assertEquals(days % a.getResources().getStringArray(R.array.quotes_of_the_day).length, a.getQuoteOfTheDayNumber());
        assertEquals(weeks % a.getResources().getStringArray(R.array.exercise_of_the_week).length, a.getExerciseNumber());
    }
}
