// Stand-in for the Google Mobile Ads SDK's video options of an ad; no ad is served, so they
// change nothing.
package com.google.android.gms.ads;

public final class VideoOptions {

    public static final class Builder {
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
