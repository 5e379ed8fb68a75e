// Stand-in for ML Kit for Firebase's vision image: the picture behind a Uri, read through the
// content resolver and decoded downscaled, since the labeler only samples its colours.
package com.google.firebase.ml.vision.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public final class FirebaseVisionImage {

    private static final int kMaxSide = 512;

    private final Bitmap bitmap;

    private FirebaseVisionImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static FirebaseVisionImage fromFilePath(Context context, Uri uri) throws IOException {
        // First pass reads only the size, to pick a power-of-two sample size for the second.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        int side = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (side / options.inSampleSize > kMaxSide) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + uri);
        }
        return new FirebaseVisionImage(bitmap);
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
