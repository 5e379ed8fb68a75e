// Stand-in for ML Kit for Firebase's on-device image labeler options: the confidence threshold
// under which labels are left out.
package com.google.firebase.ml.vision.label;

public final class FirebaseVisionOnDeviceImageLabelerOptions {

    final float confidenceThreshold;

    private FirebaseVisionOnDeviceImageLabelerOptions(float confidenceThreshold) {
        this.confidenceThreshold = confidenceThreshold;
    }

    public static final class Builder {
        private float confidenceThreshold = 0.5f;

        public Builder setConfidenceThreshold(float confidenceThreshold) {
            this.confidenceThreshold = confidenceThreshold;
            return this;
        }

        public FirebaseVisionOnDeviceImageLabelerOptions build() {
            return new FirebaseVisionOnDeviceImageLabelerOptions(confidenceThreshold);
        }
    }
}
