package com.teltafen.nnect.ui.reconnect;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.teltafen.nnect.ui.connectedness.PhotoItem;
import com.teltafen.nnect.ui.settings.GlobalState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Obtains a photo by camera or by picking from the gallery, copies it into the app's pictures
 * folder, records it in the album and connectedness list, then opens it at index 0.
 */
public class CameraActivity extends AppCompatActivity {

    static final int REQUEST_IMAGE_CAPTURE = 123;
    static final int SELECT_PICTURE = 200;
    private String currentPhotoPath;
    private boolean saved;
    private GlobalState appState;

    /**
     * Inserts the new item at the front of the album, so index 0 always names it; the later viewer
     * relies on that.
     */
    public static void createItems(GlobalState appState, Uri currentPhotoPathUri) {
        ReconnectItem item = new ReconnectItem(appState.getNewItemId(), currentPhotoPathUri);
        appState.LoadReconnectAlbum();
        appState.reconnectAlbum.Items.add(0, item);
        appState.SaveReconnectAlbum();

        // Store photo item to connectednessList
        appState.LoadConnectednessList();
        // Reads the item back from index 0 so the photo entry carries the same id and URI as the
        // album item just saved.
        PhotoItem photoItem = new PhotoItem(appState.getNewItemId(), appState.reconnectAlbum.Items.get(0).getId(), appState.reconnectAlbum.Items.get(0).getFileUri());
        appState.connectednessList.addItem(photoItem);
        appState.SaveConnectednessList();
    }

    public static String createImageFileName() {
        // Locale.US keeps the digits ASCII whatever the device locale; for example, 3 Feb 2020 at
        // 14:05:09 gives "IMG_20200203_140509_".
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        return imageFileName;
    }

    private File createImageFile(File storageDir) throws IOException {
        // Create an image file name
        String imageFileName = createImageFileName();
        // createTempFile appends a unique number after the prefix, so two captures in the same
        // second do not collide.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return image;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appState = ((GlobalState) this.getApplicationContext());
        saved = false;

        // Take photo
        Bundle extras = getIntent().getExtras();
        // The take-picture flag is cleared first, so a recreated activity does not launch the
        // camera a second time.
        if (appState.getTakePic() && extras != null && extras.getBoolean("takePic")) {
            appState.setTakePic(false);
            dispatchTakePictureIntent();
        } else {
            // A recreated activity keeps the import already under way instead of starting another.
            if (extras != null && extras.getBoolean("importPic") && savedInstanceState == null) {
                importPicture();
            } else {
                // This branch restores the path after a recreation or process death; with no saved
                // state the bundle is null here.
                currentPhotoPath = savedInstanceState.getString("PHOTO_PATH_KEY");
            }
        }
    }

    /**
     * The target file is created before the picker opens so its path survives in the saved state
     * while the picker is in front.
     */
    protected void importPicture() {
        try {
            File albumF = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            File imageFile = createImageFile(albumF);
            currentPhotoPath = imageFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            saved = true;
            // The camera writes to the file passed through EXTRA_OUTPUT, so the result intent is
            // not read; the saved path is used instead.
            Uri imageUri = Uri.parse("file://" + currentPhotoPath);

            // Save item to preference
            createItems(appState, imageUri);

            // Open item
            Intent intent = new Intent(CameraActivity.this, ReconnectActivity.class);
            intent.putExtra("riNum", 0);
            startActivity(intent);
            finish();
        } else if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK) {
            Uri selectedImageUri = data.getData();
            Uri imageUri;

            InputStream input = null;
            ContentResolver contentResolver = getContentResolver();
            OutputStream output = null;
            // 1000 bytes per read; a read returns -1 only at end of stream, which ends the loop.
            int BUFFER_SIZE = 1000; // Number of bytes to read in a single iteration of the copy 'loop'
            int bufferAmount = 0;

            File file = null;
            try {
                input = contentResolver.openInputStream(selectedImageUri);
                file = new File(currentPhotoPath);
                output = new FileOutputStream(file);
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((bufferAmount = input.read(buffer, 0, BUFFER_SIZE)) >= 0) {
                    output.write(buffer, 0, bufferAmount);
                }
                input.close();
                output.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // file is set before the copy starts, so even a failed copy creates an item with a
            // partly written file.
            if (file != null) {
                // A file URI, as after a camera capture, so the viewer can read EXIF data and
                // delete the file through getPath().
                imageUri = Uri.fromFile(file);
                createItems(appState, imageUri);
                saved = true;
            }

            // Open item
            Intent intent = new Intent(CameraActivity.this, ReconnectActivity.class);
            intent.putExtra("riNum", 0);
            startActivity(intent);
            finish();
        } else {
            // Cancel or failure discards the empty file made for the capture.
            deleteFile();
            finish();
        }
    }

    void deleteFile() {
        // No file was made when no camera app resolved or creating it failed.
        if (currentPhotoPath == null) return;
        File deletedFile = new File(currentPhotoPath);
        deletedFile.delete();
    }

    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                File albumF = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                photoFile = createImageFile(albumF);
                currentPhotoPath = photoFile.getAbsolutePath();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, "com.teltafen.nnect", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any file not turned into an album item is deleted when the activity finishes; a recreation
        // keeps it for the capture or import still in progress.
        if (!saved && isFinishing()) {
            deleteFile();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        currentPhotoPath = savedInstanceState.getString("PHOTO_PATH_KEY");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("PHOTO_PATH_KEY", currentPhotoPath);
        // The path is written before the superclass call so it is part of the saved state.
        super.onSaveInstanceState(savedInstanceState);
    }
}
