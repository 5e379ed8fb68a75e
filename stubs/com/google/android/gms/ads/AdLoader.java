// Stand-in for the Google Mobile Ads SDK's ad loader, present as a type only.
package com.google.android.gms.ads;

public final class AdLoader {

    private AdLoader() {
    }
}
