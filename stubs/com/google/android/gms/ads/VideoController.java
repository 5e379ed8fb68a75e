// Stand-in for the Google Mobile Ads SDK's video controller; no ad is served, so there is never
// video content and no lifecycle callback is called.
package com.google.android.gms.ads;

public final class VideoController {

    VideoController() {
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public boolean hasVideoContent() {
        return false;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
