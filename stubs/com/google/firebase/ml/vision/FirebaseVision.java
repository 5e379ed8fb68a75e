// Stand-in for ML Kit for Firebase's vision entry point; it hands out the colour labeler in
// com.google.firebase.ml.vision.label.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.label.FirebaseVisionImageLabeler;
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceImageLabelerOptions;

public final class FirebaseVision {

    private static FirebaseVision instance;

    private FirebaseVision() {
    }

    public static synchronized FirebaseVision getInstance() {
        if (instance == null) {
            instance = new FirebaseVision();
        }
        return instance;
    }

    public FirebaseVisionImageLabeler getOnDeviceImageLabeler(FirebaseVisionOnDeviceImageLabelerOptions options) {
        return new FirebaseVisionImageLabeler(options);
    }
}
