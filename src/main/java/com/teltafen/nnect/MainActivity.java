/*
 * Sets up the app's main screen: it starts the analytics, optional ads and image libraries, wires
 * the toolbar and bottom navigation to one NavController, and computes the day's quote index and
 * the week's exercise index into the shared GlobalState. It then asks NotificationScheduleReceiver
 * to schedule the daily or weekly alarms that are enabled, and turns the boot receiver on or off
 * to match. Last, it routes the launching intent: notification intents open the matching tab, and
 * shared images are forwarded to ReceiveImageActivity.
 */
package com.teltafen.nnect;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltafen.nnect.ui.notifications.NotificationBootReceiver;
import com.teltafen.nnect.ui.notifications.NotificationScheduleReceiver;
import com.teltafen.nnect.ui.reconnect.ReceiveImageActivity;
import com.teltafen.nnect.ui.settings.GlobalState;
import com.teltafen.nnect.ui.settings.SettingsActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    
    /**
     * Built once in onCreate and reused by every tap on the settings button.
     */
    private Intent prefsIntent;
    /**
     * These IDs travel as the PI_ID extra, both when scheduling alarms and when a notification
     * reopens this activity, so they also decide which tab opens.
     */
    public static final int PI_DAILY_ID = 1;
    public static final int PI_WEEKLY_ID = 7;
    public static final String NOTIFICATION_CHANNEL_ID = "02042016";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast only works if the manifest declares GlobalState as the application class;
        // otherwise it throws ClassCastException.
        GlobalState globalState = (GlobalState)getApplicationContext();

        // Initialise analytics engine
        FirebaseAnalytics.getInstance(this);

        if (globalState.getEnableAdMob()){
            // Initialize mobile ads
            MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        }

        // Initialize Fresco
        // Java-only pipeline: Fresco's native library doesn't load on every host.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build(), null, false);

        // Must run before any findViewById or findNavController call, since those views and the
        // nav host come from this layout.
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_quote, R.id.navigation_connectedness, R.id.navigation_reconnect, R.id.navigation_exercise)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);

        // Both indices are recomputed on every onCreate from the current clock, so they change
        // when the activity is recreated after a day or week boundary.
        globalState.setQuoteOfTheDayNumber(getQuoteOfTheDayNumber());
        globalState.setExerciseOfTheWeekNumber(getExerciseNumber());

        ImageButton btn = findViewById(R.id.btnSettings);
        prefsIntent = new Intent(this, SettingsActivity.class);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(prefsIntent);
            }
        });

        //set daily alarm
        if (globalState.getEnableQuoteNotification()) {
            // An explicit broadcast with PI_SET true and an ID tells the receiver which repeating
            // alarm to set up.
            Intent intent = new Intent(this, NotificationScheduleReceiver.class);
            intent.putExtra(NotificationScheduleReceiver.PI_SET, true);
            intent.putExtra(NotificationScheduleReceiver.PI_ID, PI_DAILY_ID);
            sendBroadcast(intent);
        }

        //set weekly alarm
        if (globalState.getEnableExerciseNotification()) {
            Intent intent = new Intent(this, NotificationScheduleReceiver.class);
            intent.putExtra(NotificationScheduleReceiver.PI_SET, true);
            intent.putExtra(NotificationScheduleReceiver.PI_ID, PI_WEEKLY_ID);
            sendBroadcast(intent);
        }

        //Switch the receiver for setting notifications on device boot on or off
        ComponentName receiver = new ComponentName(this, NotificationBootReceiver.class);
        PackageManager pm = this.getPackageManager();

        // The boot receiver is needed only while at least one notification is on; DONT_KILL_APP
        // keeps the running process alive while the component state changes.
        if (!globalState.getEnableQuoteNotification() && !globalState.getEnableExerciseNotification()) {
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        }
        else{
            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }

        //Handle intents triggered by notifications
        Intent intent = getIntent();
        if (intent.hasExtra(NotificationScheduleReceiver.PI_ID)) {
            //by default open the quote fragment
            int piId = PI_DAILY_ID;
            try {
                // The try guards getExtras() and the read; any exception is logged and piId keeps
                // its default.
                piId = getIntent().getExtras().getInt(NotificationScheduleReceiver.PI_ID, PI_DAILY_ID);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // An ID that is neither weekly nor daily causes no navigation.
            if (piId == PI_WEEKLY_ID){
                navController.navigate(R.id.navigation_exercise);
            }
            else if (piId == PI_DAILY_ID){
                navController.navigate(R.id.navigation_quote);
            }
        }

        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                Log.d("recTest", String.valueOf(imageUri));
                // The same intent is re-targeted, so its action, MIME type and EXTRA_STREAM uri
                // reach ReceiveImageActivity unchanged.
                intent.setClass(this, ReceiveImageActivity.class);
                startActivity(intent);
            }
        }

    }

    /**
     * Converts elapsed milliseconds to whole days (TimeUnit truncates), then wraps by the array
     * length. For example, 400 days with 365 quotes gives 400 % 365 = 35. Both branches equal
     * dayDuration % dayRange for non-negative values. The quotes array must be non-empty, because
     * a length of zero makes the modulo throw ArithmeticException.
     */
    int getQuoteOfTheDayNumber(){
        //use the elapsed time (in days) to pick the quote of the day, wrapping around the finite list of quotes
        Date firstDate = new GregorianCalendar(2019, Calendar.NOVEMBER, 17).getTime();
        Date currentTime = Calendar.getInstance().getTime();
        long diff = currentTime.getTime() - firstDate.getTime();
        int dayDuration = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        int dayRange =  getResources().getStringArray(R.array.quotes_of_the_day).length;
        if (dayDuration >= dayRange) {
            return dayDuration % dayRange;
        } else {
            return dayDuration;
        }
    }

    /**
     * Counts whole days first, then divides by 7 as a float and floors. For example, 20 days gives
     * 2.857, which becomes week 2. With 10 exercises, week 23 maps to 23 % 10 = 3.
     */
    int getExerciseNumber(){
        //use the elapsed time (in weeks) to pick the exercise of the week, wrapping around the finite list of exercises
        Date firstDate = new GregorianCalendar(2019, Calendar.NOVEMBER, 15).getTime();
        Date currentTime = Calendar.getInstance().getTime();
        long diff = currentTime.getTime() - firstDate.getTime();
        float weekDuration = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
        weekDuration = weekDuration / 7;
        int weekDurationInt = (int)Math.floor(weekDuration);
        int weekRange =  getResources().getStringArray(R.array.exercise_of_the_week).length;
        if (weekDurationInt >= weekRange) {
            return weekDurationInt % weekRange;
        } else {
            return weekDurationInt;
        }
    }

    /**
     * Shuts Fresco down to match the Fresco.initialize call made in each onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Fresco.shutDown();
    }

}
