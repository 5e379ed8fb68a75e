/*
 * Shows one reconnect item as a card of image plus text, sized to the image and screen
 * orientations, and shares a snapshot of that card. The item comes from the riUuid extra, looked
 * up in the album held by the shared app state; without the extra, or with an unknown id, the
 * first item is used. EXIF image orientation and screen orientation together pick the scale type,
 * and in a layout listener the font size and the padding of the text block. The send button
 * renders the card to tmp.jpg in the app's external pictures folder, shares that file through a
 * FileProvider and closes the screen.
 */
package com.teltafen.nnect.ui.reconnect;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.settings.GlobalState;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class ShareReconnectActivity extends AppCompatActivity {

    private CardView cvAlbumImage;
    private SimpleDraweeView draweeView;
    private TextView tvTitle;
    private TextView tvReconnect;
    private LinearLayout llText;
    /**
     * Set once in onCreate and read later by the layout listener and the image callbacks.
     */
    private boolean img_portrait;
    private boolean view_portrait;
    private int lltext_pl, lltext_pt, lltext_pr, lltext_pb;
    private GlobalState appState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharereconnect);
        cvAlbumImage = findViewById(R.id.cvAlbumImageShare);

        // Get app state
        appState = (GlobalState) getApplicationContext();

        // loadReconnectAlbum
        appState.LoadReconnectAlbum();

        // Get Picture URI
        Uri fileUri;
        // The album must hold at least one item, because index 0 is read when no extra or no
        // matching id is found.
        int position = 0;
        Intent intent = getIntent();
        if (intent.hasExtra("riUuid")) {
            // UUID.fromString throws IllegalArgumentException for a malformed id string.
            position = uuid2num(UUID.fromString(intent.getStringExtra("riUuid")));
        }

        // Get the corresponding parameters
        ReconnectItem curItem = appState.reconnectAlbum.Items.get(position);
        fileUri = curItem.getFileUri();

        // Show the corresponding reconnect item
        draweeView = findViewById(R.id.dvAlbumImage);

        // Read display orientation and image orientation
        img_portrait = getImgOrientation(fileUri.getPath());
        int orientation = getResources().getConfiguration().orientation;
        view_portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        // In landscape the card fills the height and wraps its width instead.
        if (!view_portrait) {
            cvAlbumImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            cvAlbumImage.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // A landscape image on a portrait screen is cropped to fill; every other combination fits
        // the whole image.
        ScalingUtils.ScaleType curScaleType = ScalingUtils.ScaleType.FIT_CENTER;
        if (!img_portrait && view_portrait) curScaleType = ScalingUtils.ScaleType.CENTER_CROP;
        if (img_portrait && !view_portrait) curScaleType = ScalingUtils.ScaleType.FIT_CENTER;

        // Both callbacks resize the view, so it first takes the intermediate image's aspect ratio
        // and is corrected when the final image arrives.
        BaseControllerListener listener = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                updateViewSize(imageInfo, view_portrait);
            }

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                updateViewSize(imageInfo, view_portrait);
            }
        };

        // Tap-to-retry lets the user reload the image after a failed load.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(listener)
                .setUri(fileUri)
                .setTapToRetryEnabled(true)
                .build();

        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setProgressBarImage(new ProgressBarDrawable())
                .setActualImageScaleType(curScaleType)
                .build();

        draweeView.setController(controller);
        draweeView.setHierarchy(hierarchy);

        tvTitle = findViewById(R.id.tvTitle);
        // A null or empty text leaves the title empty, so the default text shows as a hint
        // instead.
        tvTitle.setText(curItem.getText());
        if (curItem.getDefaultText() != null) {
            tvTitle.setHint(curItem.getDefaultText());
        }

        tvReconnect = findViewById(R.id.tvReconnect);

        llText = findViewById(R.id.llText);
        // The original paddings are saved once so that each layout pass scales from them rather
        // than from an already reduced value.
        lltext_pl = llText.getPaddingLeft();
        lltext_pt = llText.getPaddingTop();
        lltext_pr = llText.getPaddingRight();
        lltext_pb = llText.getPaddingBottom();

        // Runs on every layout of the text block; font size follows the image view's width on a
        // portrait screen and its height in landscape. E.g. a portrait image on a portrait screen
        // with the view 1080 px wide gives round(1080 / 65) = 17, which setTextSize treats as sp.
        llText.addOnLayoutChangeListener((view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
            float w = draweeView.getWidth();
            float h = draweeView.getHeight();
            // The four checks below cover every orientation pair, so this 30 is always replaced.
            int fontsize = 30;

            if (img_portrait && view_portrait) {
                fontsize = Math.round(w / 65f);
            }
            if (img_portrait && !view_portrait) {
                fontsize = Math.round(h / 162.5f);
                // Portrait image on a landscape screen: paddings shrink to two thirds, e.g. 24
                // becomes 16.
                llText.setPadding(Math.round(lltext_pl / 1.5f), Math.round(lltext_pt / 1.5f),
                        Math.round(lltext_pr / 1.5f), Math.round(lltext_pb / 1.5f));
            }
            if (!img_portrait && view_portrait) {
                fontsize = Math.round(w / 74.75f);
                // E.g. a padding of 24 becomes 24 / 1.2 = 20.
                llText.setPadding(Math.round(lltext_pl / 1.2f), Math.round(lltext_pt / 1.2f),
                        Math.round(lltext_pr / 1.2f), Math.round(lltext_pb / 1.2f));
            }
            if (!img_portrait && !view_portrait) {
                fontsize = Math.round(h / 58.5f);
                // E.g. a padding of 24 becomes 24 / 1.1 = 21.8, rounded to 22.
                llText.setPadding(Math.round(lltext_pl / 1.1f), Math.round(lltext_pt / 1.1f),
                        Math.round(lltext_pr / 1.1f), Math.round(lltext_pb / 1.1f));
            }

            tvTitle.setTextSize(fontsize);
            tvReconnect.setTextSize(fontsize);

            // For landscape images the image view gets bottom padding equal to the text block's
            // height from this layout pass, reserving that space at its bottom.
            int lltext_h = Math.abs(top - bottom);
            if (!img_portrait) draweeView.setPadding(0,0,0,lltext_h);
        });


        FloatingActionButton fabSend = findViewById(R.id.fabSend);
        fabSend.setOnClickListener(view -> {
            // save current view as tmp.jpg in getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            if (saveCardView(cvAlbumImage)) {
                // Sharing, logging and finishing happen only if the snapshot was written; on
                // failure the screen stays open with no message.
                shareImage();
                if (appState.getEnableFirebase()) {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplication());
                    Bundle bundleReconnect = new Bundle();
                    bundleReconnect.putString("reconnect", "share item");
                    mFirebaseAnalytics.logEvent("reconnect", bundleReconnect);
                }
                finish();
            }
        });
    }

    /**
     * Returns true when the picture displays as portrait: stored pixels taller than wide with no
     * EXIF rotation of 90 or 270 degrees, or not taller than wide with one.
     */
    private boolean getImgOrientation(String filename) {
        try {
            ExifInterface exif = new ExifInterface(filename);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            // Missing dimensions read as 0, so such a file counts as not tall. E.g. stored 4000
            // wide by 3000 long with ROTATE_90 gives tall false and rotated true, so the result is
            // true (portrait).
            boolean tall = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0) > exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            /* ROTATE_90=6, ROTATE_180=3, ROTATE_270=8 */
            return tall != (ori == ExifInterface.ORIENTATION_ROTATE_90 || ori == ExifInterface.ORIENTATION_ROTATE_270);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // if we arrive here there is a problem
        return true;
    }

    void updateViewSize(ImageInfo imageInfo, boolean view_portrait) {
        // Null info leaves the view as it is.
        if (imageInfo != null) {
            if (view_portrait) {
                draweeView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                draweeView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                draweeView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                draweeView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            float w = imageInfo.getWidth();
            float h = imageInfo.getHeight();
            // The ratio is width over height, e.g. a 3000 by 4000 image gives 0.75, so with the
            // width matched to the parent the height becomes four thirds of it.
            draweeView.setAspectRatio(w / h);
        }
    }

    void shareImage() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        // This must match the path saveCardView writes; the two build it separately.
        String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/tmp.jpg";
        File imageFileToShare = new File(path);
        //Use FileProvider to get the URI
        Uri photoURI = FileProvider.getUriForFile(this, getPackageName(), imageFileToShare);
        share.putExtra(Intent.EXTRA_STREAM, photoURI);
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_dw_reconnect));
        // Wrapping in a chooser shows the app picker each time instead of a remembered default
        // app.
        startActivity(Intent.createChooser(share, "Share with..."));
    }

    public boolean saveCardView(CardView anyView) {
        boolean fileIsCreated = true;
        try {
            // The card is rendered through its drawing cache, which is turned off again right
            // after the bitmap is taken.
            anyView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(anyView.getDrawingCache());
            anyView.setDrawingCacheEnabled(false);
            String path = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/tmp.jpg";
            File imageFileToShare = new File(path);
            FileOutputStream fos = new FileOutputStream(imageFileToShare);
            // JPEG at quality 100; opening the stream overwrites any earlier tmp.jpg.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Throwable tr) {
            fileIsCreated = false;
            tr.printStackTrace();
        }
        return fileIsCreated;
    }

    /**
     * Linear search by id; returns 0, the first item's index, when no item matches, so an unknown
     * id shows the first item.
     */
    int uuid2num(UUID search_uuid) {
        for (int i = 0; i < appState.reconnectAlbum.Items.size(); i++) {
            if (appState.reconnectAlbum.Items.get(i).getId().compareTo(search_uuid) == 0)
                return i;
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
