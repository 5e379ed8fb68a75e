// Stand-in for the custom tabs helper of saschpe's android-customtabs library: opens a link in a
// custom tab when an installed browser serves them, and hands it to a fallback otherwise.
package saschpe.android.customtabs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

public final class CustomTabsHelper {

    private static final String EXTRA_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    public interface CustomTabFallback {
        void openUri(Context context, Uri uri);
    }

    private CustomTabsHelper() {
    }

    /**
     * Names this app's package to the custom tab, which may bind to it to keep the app's process
     * alive while the tab is open.
     */
    public static void addKeepAliveExtra(Context context, Intent intent) {
        intent.putExtra(EXTRA_KEEP_ALIVE, new Intent().setPackage(context.getPackageName()));
    }

    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(context, null);
        if (packageName != null) {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(context, uri);
        } else if (fallback != null) {
            fallback.openUri(context, uri);
        }
    }
}
