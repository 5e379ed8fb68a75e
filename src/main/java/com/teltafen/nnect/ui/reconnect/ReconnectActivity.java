/*
 * Displays one album photo, picked by its index in the "riNum" extra, and lets the user edit its
 * caption and save, delete or share it through three buttons that a main button reveals. The image
 * loads with Fresco, and its scale type and view size are chosen from whether the picture and the
 * screen are portrait. While the item has no default text, on-device image labels are matched
 * against the quote list to suggest one as a hint. Edits go both to the album and to the photo
 * entry with the same id in the connectedness list. The deleted flag stops leaving the screen from
 * saving an item that was removed.
 */
package com.teltafen.nnect.ui.reconnect;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.exifinterface.media.ExifInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.samples.zoomable.ZoomableDraweeView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabel;
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabeler;
import com.google.firebase.ml.vision.label.FirebaseVisionOnDeviceImageLabelerOptions;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.quote.QuoteFragment;
import com.teltafen.nnect.ui.settings.GlobalState;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class ReconnectActivity extends AppCompatActivity {

    private GlobalState appState;
    private boolean isRotate = false;

    private FloatingActionButton fabDelete;
    private FloatingActionButton fabSave;
    private FloatingActionButton fabShare;

    private boolean img_portrait;
    private boolean view_portrait;

    private ZoomableDraweeView draweeView;

    private EditText tvTitle;

    private int itemEditNum;

    private boolean deleted;

    private ReconnectItem reconnectItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reconnect);
        // Cleared on each creation; only deleteItem sets it, and only after a successful removal.
        deleted = false;

        // Init UX elements
        CardView cvAlbumImage = findViewById(R.id.cvAlbumImage);

        fabDelete = findViewById(R.id.fabDelete);
        fabSave = findViewById(R.id.fabSave);
        fabShare = findViewById(R.id.fabShare);

        ViewAnimation.init(fabDelete);
        ViewAnimation.init(fabSave);
        ViewAnimation.init(fabShare);

        // Load object from preference
        appState = ((GlobalState) this.getApplicationContext());
        // The album must be loaded before it is indexed below.
        appState.LoadReconnectAlbum();

        // Init firebase analytics
        if (appState.getEnableFirebase()) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("reconnect", "open item");
            mFirebaseAnalytics.logEvent("reconnect", bundle);
        }

        // Get item number to display
        itemEditNum = getIntent().getIntExtra("riNum", 0);
        // The index defaults to 0, the position where CameraActivity and ReceiveImageActivity put
        // the item they just created, and it must be valid in the loaded album. reconnectItem is
        // the same object the album list holds, so a default text the labeler sets on it is
        // written out by saveItem.
        reconnectItem = appState.reconnectAlbum.Items.get(itemEditNum);
        Uri imgUri = reconnectItem.getFileUri();

        draweeView = findViewById(R.id.dvAlbumImage);

        // Portrait means the picture displays taller than wide, as stored or after an EXIF quarter
        // turn; a file that cannot be read is also treated as portrait.
        img_portrait = getImgOrientation(imgUri.getPath());

        // Auto labeling
        if (reconnectItem.getDefaultText() == null) {
            // Labeling runs only while no default text exists, so an item whose suggestion was
            // saved is not labeled again.
            getLabel(imgUri);
        }

        view_portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // On a landscape screen the card fills the height and wraps its width.
        if (!view_portrait) {
            cvAlbumImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            cvAlbumImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        ScalingUtils.ScaleType scaleType;
        // Only a landscape picture on a portrait screen is cropped to fill the view; every other
        // combination fits the whole picture.
        if (!img_portrait && view_portrait) {
            scaleType = ScalingUtils.ScaleType.CENTER_CROP;
        } else if (img_portrait && !view_portrait) {
            scaleType = ScalingUtils.ScaleType.FIT_CENTER;
        } else {
            scaleType = ScalingUtils.ScaleType.FIT_CENTER;
        }

        // Both the intermediate and the final image resize the view, so the aspect ratio follows
        // whichever image is showing.
        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                updateViewSize(imageInfo, view_portrait);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                updateViewSize(imageInfo, view_portrait);
            }
        };
        // Tap to retry lets the user reload an image that failed by tapping it.
        final AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(imgUri)
                .setTapToRetryEnabled(true)
                .build();

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setProgressBarImage(new ProgressBarDrawable())
                .setActualImageScaleType(scaleType)
                .build();

        draweeView.setController(controller);
        draweeView.setHierarchy(hierarchy);


        tvTitle = findViewById(R.id.tvTitle);

        // The suggested quote is shown only as a hint, so it becomes the caption only if the user
        // types it.
        if (reconnectItem.getDefaultText() != null) {
            setTvTitleHint(reconnectItem.getDefaultText ());
        }

        tvTitle.setText(reconnectItem.getText());
        // In the cropped case the image gets bottom padding equal to the title's height,
        // recomputed on each layout. For example, a title laid out from 1200 to 1400 px gives 200
        // px of padding.
        tvTitle.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            if (!img_portrait && view_portrait)
                draweeView.setPadding(0, 0, 0, Math.abs(top - bottom));
        });

        // Buttons click listener
        fabSave.setOnClickListener(v -> {
            // onDestroy saves again afterwards, which writes the same values.
            saveItem();
            finish();
        });

        fabDelete.setOnClickListener(v -> showDialog());

        fabShare.setOnClickListener(v -> {
            // Saved first so the stored item carries the current caption before the share screen
            // opens.
            saveItem();
            shareImage();
        });

        // FAB
        ExtendedFloatingActionButton fabAdd = findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(v -> {
            // rotateFab returns the new state, which decides whether the three action buttons
            // slide in or out.
            isRotate = ViewAnimation.rotateFab(v, !isRotate);
            if (isRotate) {
                ViewAnimation.showIn(fabSave);
                ViewAnimation.showIn(fabDelete);
                ViewAnimation.showIn(fabShare);
            } else {
                ViewAnimation.showOut(fabSave);
                ViewAnimation.showOut(fabDelete);
                ViewAnimation.showOut(fabShare);
            }
        });
    }

    private void setTvTitleHint(String text) {
        tvTitle.setHint(text);
    }

    /**
     * Returns true when the picture displays taller than wide. A file 4000 wide by 3000 long
     * tagged ROTATE_90 gives tall false and returns true, while the same size with no rotation tag
     * returns false. Missing size tags read as 0, so tall is false and only a quarter-turn tag
     * makes the picture portrait.
     */
    private boolean getImgOrientation(String filePath) {
        try {
            ExifInterface ei = new ExifInterface(filePath);
            int orientationCode = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Stored pixels taller than wide display as portrait unless turned a quarter turn.
            boolean tall = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0) > ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);

            switch (orientationCode) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                case ExifInterface.ORIENTATION_ROTATE_270:

                    return !tall;
            }
            if (tall) return true;
        } catch (Exception e) {
            e.printStackTrace();

            return true;
        }

        return false;
    }

    /**
     * The side along the screen's long axis matches the parent and the other wraps, while the
     * aspect ratio is width over height, e.g. 4000 by 3000 gives 1.333. A null info leaves the
     * view unchanged.
     */
    void updateViewSize(@Nullable ImageInfo imageInfo, boolean vPortrait) {
        if (imageInfo != null) {
            if (vPortrait) {
                draweeView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                draweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                draweeView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                draweeView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            draweeView.setAspectRatio((float) imageInfo.getWidth() / imageInfo.getHeight());
        }
    }

    void shareImage() {
        Intent intent = new Intent(ReconnectActivity.this, ShareReconnectActivity.class);
        // The share screen receives the item's UUID as a string rather than its index.
        intent.putExtra("riUuid", appState.reconnectAlbum.Items.get(itemEditNum).getId().toString());
        startActivity(intent);
    }

    /**
     * Copies the caption into the album item and reloads the connectedness list from storage. It
     * then updates the photo entry with the same id with both the caption and the default text,
     * and saves the connectedness list before the album. Each call writes the current values, so
     * the repeated saves from the buttons, back press and onDestroy give the same result.
     */
    void saveItem() {
        tvTitle = findViewById(R.id.tvTitle);
        String text = tvTitle.getText().toString();

        appState.reconnectAlbum.Items.get(itemEditNum).setText(text);

        // Load object from preference
        appState.LoadConnectednessList();
        appState.connectednessList.modTextPhoto(appState.reconnectAlbum.Items.get(itemEditNum).getId(), appState.reconnectAlbum.Items.get(itemEditNum).getText());
        appState.connectednessList.modDefaultTextPhoto(appState.reconnectAlbum.Items.get(itemEditNum).getId(), appState.reconnectAlbum.Items.get(itemEditNum).getDefaultText());
        appState.SaveConnectednessList();

        appState.SaveReconnectAlbum();
    }

    void deleteItem() {
        // Id of the item to delete
        UUID rid = appState.reconnectAlbum.Items.get(itemEditNum).getId();

        // Only a successful removal deletes the file and the connectedness entry; the screen
        // closes either way.
        if (appState.reconnectAlbum.deleteItem(itemEditNum)) {
            // This stops onDestroy and onBackPressed from saving, which would otherwise index the
            // album with a position that no longer holds this item.
            deleted = true;
            appState.SaveReconnectAlbum();
            // Every album item holds a file URI, so getPath() names its file.
            File deletedFile = new File(reconnectItem.getFileUri().getPath());
            // The file URI comes from reconnectItem, which still refers to the removed item, not
            // from the album list.
            deletedFile.delete();

            // Remove photo from connectednessList
            appState.LoadConnectednessList();
            appState.connectednessList.deleteConnectednessItem(rid);

            appState.SaveConnectednessList();
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exit other than a delete saves the caption.
        if (!deleted) {
            saveItem();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!deleted) {
            saveItem();
        }
        finish();
    }

    /**
     * Yes deletes the item and closes the screen; no only dismisses the dialog.
     */
    public void showDialog() {
        new AlertDialog.Builder(ReconnectActivity.this, R.style.InfoDialogTheme)
                .setTitle(R.string.delete_item).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                deleteItem();
                finish();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).setIcon(R.drawable.ic_delete_black_24dp).show();
    }

    /**
     * If the image cannot be read from its URI, no suggestion is made. The labeler drops labels
     * below 0.7 confidence. On success, the first label, in the order returned, that occurs in any
     * quote sets the default text and the hint.
     */
    private void getLabel(Uri imgUri) {
        FirebaseVisionImage image;
        try {
            image = FirebaseVisionImage.fromFilePath(this, imgUri);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        FirebaseVisionOnDeviceImageLabelerOptions options =
                new FirebaseVisionOnDeviceImageLabelerOptions.Builder()
                        .setConfidenceThreshold(0.7f)
                        .build();

        FirebaseVisionImageLabeler labeler = FirebaseVision.getInstance().getOnDeviceImageLabeler(options);
        labeler.processImage(image)
                .addOnSuccessListener(new OnSuccessListener<List<FirebaseVisionImageLabel>>() {
                    @Override
                    public void onSuccess(List<FirebaseVisionImageLabel> labels) {

                        // Task completed successfully
                        String[] quote_authorList = getResources().getStringArray(R.array.quotes_of_the_day);
                        int quoteListSize = quote_authorList.length;

                        // Start the search at a random quote and wrap around the list
                        int quoteBase = (int) Math.round(Math.random() * (quoteListSize - 1));

                        String matchedQuote = null;

                        for (FirebaseVisionImageLabel label : labels) {
                            String text_ = label.getText();
                            Log.d("recTest", text_);

                            // Visits each of the n quotes once from quoteBase, subtracting n past
                            // the end. With n = 50 and quoteBase 48 it checks 48, 49, then 0 to
                            // 47, and an empty list runs no iterations.
                            for (int quote_index = quoteBase; quote_index < quoteBase + quoteListSize; quote_index++) {
                                int real_quote_index = quote_index;
                                if (quote_index >= quoteListSize)
                                    real_quote_index = quote_index - quoteListSize;

                                if (checkQuote(quote_authorList[real_quote_index], text_)) {

                                    matchedQuote = quote_authorList[real_quote_index];
                                    break;
                                }
                            }

                            // The first matching label ends the search, and the suggestion puts
                            // the quote and the author on two lines.
                            if (matchedQuote != null) {
                                String[] quote_author = QuoteFragment.extractJson(matchedQuote);
                                String quote_of_the_day = quote_author[0];
                                String author = quote_author[1];
                                reconnectItem.setDefaultText(quote_of_the_day + "\n" + author);
                                setTvTitleHint (reconnectItem.getDefaultText ());
                                break;
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * A case-insensitive substring test against the whole stored JSON string. A label can
     * therefore match inside a longer word, such as "sea" in "season", or inside the author field.
     */
    private boolean checkQuote(String quote, String label) {
        String s1 = quote.toLowerCase();

        if (s1.contains(label.toLowerCase())) {
            return true;
        }

        return false;
    }
}
