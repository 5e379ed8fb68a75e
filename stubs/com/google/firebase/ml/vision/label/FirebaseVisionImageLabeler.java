// Stand-in for ML Kit for Firebase's on-device image labeler, which needs a model that isn't
// available here. It labels a picture by the colours that dominate it: each sampled pixel is named
// by hue, saturation and brightness, and each name gets the share of pixels it covers as its
// confidence.
package com.google.firebase.ml.vision.label;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FirebaseVisionImageLabeler {

    private static final String[] kNames = {"Red", "Orange", "Yellow", "Green", "Blue", "Purple", "White", "Gray", "Black"};
    // Upper hue bound, in degrees, of each hued name; red also takes the hues from 345 up.
    private static final float[] kHueBounds = {15, 45, 70, 165, 260, 345};
    private static final int kWhite = 6;
    private static final int kGray = 7;
    private static final int kBlack = 8;
    private static final int kMaxSamples = 100;

    private final float confidenceThreshold;

    public FirebaseVisionImageLabeler(FirebaseVisionOnDeviceImageLabelerOptions options) {
        confidenceThreshold = options.confidenceThreshold;
    }

    public Task<List<FirebaseVisionImageLabel>> processImage(FirebaseVisionImage image) {
        try {
            return Tasks.forResult(label(image.getBitmap()));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private List<FirebaseVisionImageLabel> label(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int step = Math.max(1, Math.max(width, height) / kMaxSamples);
        int[] counts = new int[kNames.length];
        int total = 0;
        float[] hsv = new float[3];
        for (int y = step / 2; y < height; y += step) {
            for (int x = step / 2; x < width; x += step) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) < 128) {
                    continue;
                }
                Color.colorToHSV(pixel, hsv);
                counts[colourIndex(hsv)]++;
                total++;
            }
        }

        List<FirebaseVisionImageLabel> labels = new ArrayList<>();
        for (int i = 0; i < kNames.length; i++) {
            float share = total == 0 ? 0 : (float) counts[i] / total;
            if (counts[i] > 0 && share >= confidenceThreshold) {
                labels.add(new FirebaseVisionImageLabel(kNames[i], share));
            }
        }
        Collections.sort(labels, (a, b) -> Float.compare(b.getConfidence(), a.getConfidence()));
        return labels;
    }

    private static int colourIndex(float[] hsv) {
        float hue = hsv[0];
        float saturation = hsv[1];
        float value = hsv[2];
        if (value < 0.2f) {
            return kBlack;
        }
        if (saturation < 0.2f) {
            return value > 0.85f ? kWhite : kGray;
        }
        for (int i = 0; i < kHueBounds.length; i++) {
            if (hue < kHueBounds[i]) {
                return i;
            }
        }
        return 0;
    }
}
