// Stand-in for ML Kit for Firebase's image label: a colour name and the share of the picture's
// pixels that have that colour.
package com.google.firebase.ml.vision.label;

public final class FirebaseVisionImageLabel {

    private final String text;
    private final float confidence;

    FirebaseVisionImageLabel(String text, float confidence) {
        this.text = text;
        this.confidence = confidence;
    }

    public String getText() {
        return text;
    }

    public float getConfidence() {
        return confidence;
    }
}
