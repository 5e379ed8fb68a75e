// Stand-in for the Google Mobile Ads SDK entry point: no ad service is contacted.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
