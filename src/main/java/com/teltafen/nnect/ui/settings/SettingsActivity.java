/*
 * Shows the settings screen: the activity only hosts SettingsFragment, which binds an XML
 * preference screen to the "reconnectPrefs" file that GlobalState also reads. The website and
 * about entries open pages in a Custom Tab, and the two notification switches broadcast to
 * NotificationScheduleReceiver. Billing goes through ReconnectBillingClient: initBilling's
 * listener must exist before setupBilling creates a client, the client's product list opens a
 * purchase dialog, and an acknowledged purchase turns the ad setting off and hides the billing
 * entry.
 */
package com.teltafen.nnect.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.android.billingclient.api.SkuDetails;
import com.teltafen.nnect.MainActivity;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.billing.ReconnectBillingClient;
import com.teltafen.nnect.ui.notifications.NotificationScheduleReceiver;

import java.util.List;

import saschpe.android.customtabs.CustomTabsHelper;
import saschpe.android.customtabs.WebViewFallback;

public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment())
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        /**
         * appState and context are set in onCreatePreferences before any billing or click listener
         * here is registered.
         */
        private GlobalState appState;
        private Activity context;
        private ReconnectBillingClient billingClient;
        private ReconnectBillingClient.ReconnectBillingClientListener bcl;
        /**
         * Kept so acknowledgedPurchase can dismiss the purchase dialog; it stays null until
         * showDialog has run.
         */
        private AlertDialog billingDialog;

        /**
         * Each click builds a new Custom Tab intent with the app's primary color and a back icon;
         * if no browser supporting Custom Tabs is found, WebViewFallback opens the link instead.
         * Returning true marks the click as handled.
         */
        private void setOnClickWeb(final Preference pref, final Context c, final String link) {
            pref.setOnPreferenceClickListener(preference -> {

                CustomTabsIntent intent = new CustomTabsIntent.Builder()
                        .addDefaultShareMenuItem()
                        .setToolbarColor(c.getResources().getColor(R.color.colorPrimary))
                        .setShowTitle(true)
                        .setCloseButtonIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.ic_back))
                        .build();

                CustomTabsHelper.addKeepAliveExtra(c, intent.intent);

                CustomTabsHelper.openCustomTab(c, intent,
                        Uri.parse(link),
                        new WebViewFallback());

                return true;
            });
        }

        /**
         * Runs when the user flips the switch, before the new value is saved; returning true lets
         * the SwitchPreference store it under its key. For example, turning the daily switch off
         * sends PI_ID = MainActivity.PI_DAILY_ID with PI_SET = false.
         */
        private void setOnClickChange(final SwitchPreference pref, final Context c, final int type) {
            pref.setOnPreferenceChangeListener((preference, newValue) -> {
                // ask the schedule receiver to set or cancel this notification
                Intent intent = new Intent(c, NotificationScheduleReceiver.class);
                intent.putExtra(NotificationScheduleReceiver.PI_ID,type);

                if ((Boolean) newValue) {
                    intent.putExtra(NotificationScheduleReceiver.PI_SET,true);
                } else {
                    intent.putExtra(NotificationScheduleReceiver.PI_SET,false);
                }
                // A failed broadcast is only logged; the listener still returns true, so the
                // stored setting changes either way.
                try {
                    c.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            });
        }


        private void setOnClick (final CardView cv, final ReconnectBillingClient billingClient, final SkuDetails sku) {
            cv.setOnClickListener(v -> billingClient.makePurchase(sku)
            );
        }

        /**
         * Wires each card of the billing layout to the product whose sku id matches; a card whose
         * id is not in skuDetailsList gets no listener and does nothing when tapped. The only
         * button, labelled with the platform's "no" string, just closes the dialog, and the built
         * dialog is kept in billingDialog.
         */
        private void showDialog(Context c, List<SkuDetails> skuDetailsList, ReconnectBillingClient billingClient) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c, R.style.ConnectednessDialog);
            View root = LayoutInflater.from(c).inflate(R.layout.fragment_billing, null);
            CardView cv = root.findViewById(R.id.cvFullVersion);
            cv.setCardElevation(0);
            // Stops at the first match, so a repeated sku id later in the list is ignored.
            for (SkuDetails sku: skuDetailsList) {
                if (sku.getSku().equals("full_version")) {
                    setOnClick(cv, billingClient, sku);
                    break;
                }
            }
            cv= root.findViewById(R.id.cvSupporterVersion);
            cv.setCardElevation(0);
            for (SkuDetails sku: skuDetailsList) {
                if (sku.getSku().equals("supporter_version")) {
                    setOnClick(cv, billingClient, sku);
                    break;
                }
            }
            cv= root.findViewById(R.id.cvDonorVersion);
            cv.setCardElevation(0);
            for (SkuDetails sku: skuDetailsList) {
                if (sku.getSku().equals("donor_version")) {
                    setOnClick(cv, billingClient, sku);
                    break;
                }
            }


            ConstraintLayout cl = root.findViewById(R.id.clMain);
            // setPadding takes raw pixels, so the top gap is 50 px whatever the screen density.
            cl.setPadding(0, 50, 0,0);

            builder.setView(root);
            builder.setPositiveButton(android.R.string.no, (dialog, which) -> {
            });
            builder.setIcon(R.drawable.ic_cart);
            builder.setTitle(R.string.pref_billing_title);
            billingDialog = builder.create();
            billingDialog.show();
        }

        private void initBilling() {
            // Created before any client so the client gets a non-null listener; the callbacks read
            // context, billingClient and billingDialog as they are at call time.
            bcl  = new ReconnectBillingClient.ReconnectBillingClientListener() {
                @Override
                public void skuDetailsResult(List<SkuDetails> skuDetailsList) {
                    showDialog(context, skuDetailsList, billingClient);
                }

                @Override
                public void acknowledgedPurchase(boolean success) {
                    // A successful acknowledgement stores false for the ad setting and a failed
                    // one stores true, so the setting follows the latest result.
                    appState.setEnableAdMob(!success);
                    if (success) { //if just licensed, remove ad pref
                        Preference prefBilling = findPreference("PrefBilling");
                        if (prefBilling != null)
                            prefBilling.setVisible(false);
                    }
                    // The try also covers the case where billingDialog is still null because no
                    // dialog was shown.
                    try {
                        billingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            };

        }

        /**
         * Each call builds a new client and replaces the field, so later dialogs and purchases use
         * the newest one; onCreatePreferences passes true, and a tap on the billing entry passes
         * false.
         */
        private void setupBilling(boolean checkLicence) {
            billingClient = new ReconnectBillingClient(context, bcl, checkLicence);
            billingClient.setupBillingClient();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Must come before setPreferencesFromResource so the preferences read and write the
            // same file as GlobalState, not the default shared preferences.
            getPreferenceManager().setSharedPreferencesName("reconnectPrefs");
            setPreferencesFromResource(R.xml.preferences, rootKey);
            context = getActivity();
            // The cast needs the app's Application class to be GlobalState; any other class throws
            // ClassCastException here.
            appState = ((GlobalState) context.getApplicationContext());

            // initBilling has to run first because setupBilling hands bcl to the new client.
            initBilling();
            setupBilling(true);


            Preference prefWebsite = findPreference("PrefWebsite");
            if (prefWebsite != null) {
                setOnClickWeb(prefWebsite, context, "http://app-site.example");
            }

            Preference prefAbout = findPreference("PrefAbout");
            if (prefAbout != null) {
                setOnClickWeb(prefAbout, context, "http://app-site.example/third_party_privacy_policy/");
            }

            // These keys match GlobalState's getters, so each switch and its getter share one
            // stored boolean.
            SwitchPreference prefQ = findPreference("EnableQuoteNotification");
            if (prefQ != null) {
                setOnClickChange(prefQ, context, MainActivity.PI_DAILY_ID);
            }
            SwitchPreference prefE = findPreference("EnableExerciseNotification");
            if (prefE != null) {
                setOnClickChange(prefE, context, MainActivity.PI_WEEKLY_ID);
            }

            // buy ads pref
            Preference prefBilling = findPreference("PrefBilling");
            if (prefBilling != null) {
                // Shown only while ads are still enabled; after a purchase the setting is false
                // and the entry stays hidden on later visits.
                if (appState.getEnableAdMob()) {
                    prefBilling.setVisible(true);
                    prefBilling.setOnPreferenceClickListener(preference -> {
                        // launch billing flow
                        setupBilling(false);
                        return true;
                    });
                } else {
                    prefBilling.setVisible(false);
                }
            }
        }
    }
}
