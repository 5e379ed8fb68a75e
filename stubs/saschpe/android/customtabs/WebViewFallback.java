// Stand-in for the web view fallback of saschpe's android-customtabs library: it opens the link
// in whatever app handles it, through a plain view intent.
package saschpe.android.customtabs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class WebViewFallback implements CustomTabsHelper.CustomTabFallback {

    @Override
    public void openUri(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("WebViewFallback", "No app opens " + uri, e);
        }
    }
}
