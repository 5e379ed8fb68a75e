package com.teltafen.nnect.ui.reconnect;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import androidx.appcompat.app.AppCompatActivity;

import com.teltafen.nnect.ui.settings.GlobalState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Receives a single shared image, saves it as a JPEG copy in the app's pictures folder, and opens
 * it as a new album item.
 */
public class ReceiveImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (type.startsWith("image/")) {
                handleSendImage(intent); // Handle single image being sent
            }
        }
        // finish() runs in every case, so the activity never shows its own screen.
        finish();
    }

    void handleSendImage(Intent intent) {
        Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        if (imageUri != null) {
            // Generate file name
            String imageFileName = CameraActivity.createImageFileName();

            // Save bitmap to a new image file
            String currentPhotoPath = null;
            try {
                File image;

                File albumF = getExternalFilesDir(Environment.DIRECTORY_PICTURES);

                image = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        albumF          /* directory */
                );

                currentPhotoPath = image.getAbsolutePath();
                // A stream that cannot be decoded gives a null bitmap; saving it then throws, so
                // no item is created.
                Bitmap bitmap = getBitmapFromURI(imageUri);
                saveBitmapIntoSDCardImage(bitmap, image);
            } catch (Exception e) {
                e.printStackTrace();
                // If creating or writing the file fails, no item is created and the file is removed.
                if (currentPhotoPath != null) new File(currentPhotoPath).delete();
                return;
            }

            // A file URI is stored here, as after a camera capture, so the viewer can read EXIF
            // data through getPath().
            Uri newImageUri = Uri.parse("file://" + currentPhotoPath);

            // Save item to preference
            CameraActivity.createItems((GlobalState) this.getApplicationContext(), newImageUri);

            // Open item
            Intent intent_ = new Intent(ReceiveImageActivity.this, ReconnectActivity.class);
            intent_.putExtra("riNum", 0);
            startActivity(intent_);
            finish();
        }
    }

    public Bitmap getBitmapFromURI(Uri uri) {
        try (InputStream input = getContentResolver().openInputStream(uri)) {
            if (input == null) {
                return null;
            }
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    public File saveBitmapIntoSDCardImage(Bitmap finalBitmap, File image_file) throws IOException {

        try (FileOutputStream out = new FileOutputStream(image_file)) {
            // JPEG at quality 90, whatever the format of the incoming image.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();

        } catch (Exception e) {
            e.printStackTrace();
            // The caller then makes no item of the file.
            throw e;
        }
        return image_file;
    }
}
