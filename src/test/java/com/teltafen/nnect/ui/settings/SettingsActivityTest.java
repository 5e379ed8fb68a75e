/*
 * Runs SettingsActivity under Robolectric with the app's reconnectPrefs preferences. Tests click
 * preferences through the PreferenceFragmentCompat the activity shows in android.R.id.content.
 * Results are read back from shared preferences, the alarms set and the intents started. Billing
 * outcomes depend on what TestPurchases holds, which is reset after each test.
 */
package com.teltafen.nnect.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.android.billingclient.api.TestPurchases;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.notifications.NotificationScheduleReceiver;
import com.teltafen.nnect.ui.notifications.NotificationsTest;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same preferences file the app uses, so tests can preset values and check what clicks
     * stored.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("reconnectPrefs", Context.MODE_PRIVATE);

    @After
    public void clearPurchases() {
        TestPurchases.clear();
    }

    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static Preference pref(SettingsActivity a, String key) {
        // The settings fragment is the one added to android.R.id.content; findPreference looks
        // preferences up by key.
        return ((PreferenceFragmentCompat) a.getSupportFragmentManager().findFragmentById(android.R.id.content)).findPreference(key);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void switchesScheduleRemindersAndLinksOpen() {
        // Exercise reminders start off, so the click below turns them on.
        prefs.edit().putBoolean("EnableExerciseNotification", false).commit();
        app.sendBroadcast(new Intent(app, NotificationScheduleReceiver.class)
                .putExtra(NotificationScheduleReceiver.PI_ID, 1).putExtra(NotificationScheduleReceiver.PI_SET, true));
        // The broadcast is delivered when the main looper runs, so idling lets the receiver act
        // before the screen opens.
        idle();
        SettingsActivity a = open();

        pref(a, "EnableQuoteNotification").performClick();
        pref(a, "EnableExerciseNotification").performClick();
        idle();
        assertFalse(prefs.getBoolean("EnableQuoteNotification", true));
        assertTrue(prefs.getBoolean("EnableExerciseNotification", false));
        // The setup broadcast and both switch clicks together must leave a single alarm action.
        assertEquals(Arrays.asList("7"), NotificationsTest.alarmActions(app));

        // Billing stays visible when nothing is owned.
        assertTrue(pref(a, "PrefBilling").isVisible());
        // No browser serves custom tabs here: the link goes to any viewer.
        pref(a, "PrefWebsite").performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://app-site.example", view.getDataString());
    }

    @Test
    public void ownedPurchaseTurnsAdsOffAndHidesBilling() {
        // Owned before the screen opens, so the purchase query made on start finds it.
        TestPurchases.own("full_version", true);
        SettingsActivity a = open();
        // The default passed here is true, so false can only come from the purchase having turned
        // ads off.
        assertFalse(prefs.getBoolean("EnableAdMob", true));
        assertFalse(pref(a, "PrefBilling").isVisible());
    }

    @Test
    public void billingListsThreeProductsAndUnpaidPurchaseKeepsAds() {
        SettingsActivity a = open();
        pref(a, "PrefBilling").performClick();
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Each of the three product cards must have a click handler, so details for all three came
        // back.
        for (int id : new int[] {R.id.cvFullVersion, R.id.cvSupporterVersion, R.id.cvDonorVersion}) {
            assertTrue(d.findViewById(id).hasOnClickListeners());
        }

        d.findViewById(R.id.cvSupporterVersion).performClick();
        idle();
        // The purchase flow ends without a purchase: the dialog closes, but ads stay on and
        // billing stays visible.
        assertFalse(d.isShowing());
        assertTrue(prefs.getBoolean("EnableAdMob", true));
        assertTrue(pref(a, "PrefBilling").isVisible());
    }
}
