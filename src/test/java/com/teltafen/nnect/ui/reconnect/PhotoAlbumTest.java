/*
 * Drives the photo album under Robolectric, starting MainActivity and following the intents one
 * activity starts into the next. Album tab leads to CameraActivity and then ReconnectActivity, a
 * share intent leads to ReceiveImageActivity, and the viewer leads to ShareReconnectActivity.
 * Photos are files in the app's external pictures folder. Helpers reload the album and the
 * connectedness history from the application before each check, so assertions see stored data
 * rather than what an open screen holds. The camera app and the gallery are simulated through
 * Robolectric shadows: a registered activity filter, content streams and receiveResult. Image
 * checks poll with waitFor because Fresco decodes off the main thread.
 */
package com.teltafen.nnect.ui.reconnect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teltafen.nnect.MainActivity;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.connectedness.*;
import com.teltafen.nnect.ui.quote.QuoteFragment;
import com.teltafen.nnect.ui.settings.GlobalState;

import java.io.*;
import java.nio.file.Files;
import java.text.DateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Album tab, taking, importing and receiving photos, viewing and editing one, sharing its card. */
@RunWith(RobolectricTestRunner.class)
public class PhotoAlbumTest {

    /**
     * The Robolectric application cast to GlobalState; the helpers reload and inspect its album
     * and history lists.
     */
    private final GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
    /**
     * Set by startApp to the last MainActivity started; tests click its buttons and read which
     * activity it launched.
     */
    private MainActivity main;

    /**
     * Starts the app from the launcher. FileProvider keeps its roots in a static cache that outlives
     * a test while each test gets new folders, so the cache is emptied first.
     */
    private ActivityController<MainActivity> startApp(Intent intent) {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // setup() runs create, start, resume and visible, so the views exist and any share intent
        // has been handled before the test goes on.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = controller.get();
        return controller;
    }

    private ActivityController<MainActivity> openAlbumTab() {
        // A null intent starts the app as from the launcher, with no share to handle.
        ActivityController<MainActivity> controller = startApp(null);
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_reconnect);
        // Idling runs any work the tab switch posted, so the album fragment is shown before the
        // caller looks for its views.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private File pictures() {
        // All photo files the tests count live here, so file counts in onlyPhoto and the cancel
        // test include only what that test made.
        return app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    /** A 200x150 picture of one colour. */
    private static byte[] picture(int color, Bitmap.CompressFormat format) {
        // 200x150 gives the aspect ratio the viewer test expects, 200 / 150 ≈ 1.333, and a centre
        // pixel at (100, 75).
        Bitmap bitmap = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 applies to JPEG only; PNG ignores it and is lossless, so imported PNG bytes
        // can be compared exactly.
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    /** A JPEG in the pictures folder made an album item, as after a camera capture. */
    private File addPhoto(int color) throws IOException {
        // createTempFile adds a random part after the prefix, so several photos in one test get
        // distinct names.
        File file = File.createTempFile("IMG_test_", ".jpg", pictures());
        Files.write(file.toPath(), picture(color, Bitmap.CompressFormat.JPEG));
        CameraActivity.createItems(app, Uri.parse("file://" + file.getAbsolutePath()));
        return file;
    }

    private ReconnectItem newestItem() {
        // Reloads before reading so items saved elsewhere are seen; index 0 is the newest, as the
        // album list test shows with child 0.
        app.LoadReconnectAlbum();
        return app.reconnectAlbum.Items.get(0);
    }

    /** The photo history entry of an album item, or null. */
    private PhotoItem photoEntry(ReconnectItem item) {
        app.LoadConnectednessList();
        for (ConnectednessItem entry : app.connectednessList.Items) {
            // Links by the photo UUID stored in the history entry against the album item's id; the
            // first match is returned.
            if (entry instanceof PhotoItem && ((PhotoItem) entry).getPhotoUuid().equals(item.getId())) return (PhotoItem) entry;
        }
        return null;
    }

    private int score() {
        app.LoadConnectednessList();
        // The delete test compares this before and after, expecting the photo's share of the score
        // to be taken back.
        return app.connectednessList.getConnectednessIdx();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static ActivityController<ReconnectActivity> openPhoto(int number) {
        // riNum is the position in the album list, 0 being the newest photo.
        return Robolectric.buildActivity(ReconnectActivity.class, new Intent().putExtra("riNum", number)).setup();
    }

    /** Fresco decodes on its own threads: idles the main looper until the condition holds, 5 s at most. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 100 rounds of a 50 ms sleep give the 5 s limit; idling after each sleep runs callbacks
        // posted back to the main thread.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A last check lets a condition met in the final round still pass.
        assertTrue("not within 5 s", condition.getAsBoolean());
    }

    private void openAlbumWithCameraApp() {
        ComponentName camera = new ComponentName("org.example.camera", "org.example.camera.Capture");
        // Implicit activity intents only resolve to activities whose filter has the DEFAULT
        // category, so without it the capture intent would find no camera.
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, filter);
        openAlbumTab();
    }

    /** Builds the activity that the given one started, which must be of the given class. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Takes the oldest started intent not yet consumed, so callers must follow activities in
        // the order they were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The captured intent is passed on unchanged, so extras such as riNum or EXTRA_STREAM
        // reach the new activity.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private ActivityController<CameraActivity> startFrom(int button) {
        // fabAdd and fabImport both open CameraActivity; which button was clicked decides whether
        // it asks the camera or the picker.
        main.findViewById(button).performClick();
        return follow(main, CameraActivity.class);
    }

    /** What the camera app does: writes a photo to the EXTRA_OUTPUT URI. */
    private void cameraWrites(Intent capture) throws IOException {
        // The URI is the one CameraActivity put in the capture request; its authority must be the
        // app's own so the camera can write through it.
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.teltafen.nnect", out.getAuthority());
        // Writing through the content resolver lands in the mapped file in the pictures folder,
        // where onlyPhoto then finds it.
        try (OutputStream stream = app.getContentResolver().openOutputStream(out)) {
            stream.write(picture(Color.GREEN, Bitmap.CompressFormat.JPEG));
        }
    }

    /** The one file in the pictures folder, named by the one album item, which has its history entry. */
    private File onlyPhoto(String uriPrefix) {
        File[] files = pictures().listFiles();
        assertEquals(1, files.length);
        app.LoadReconnectAlbum();
        assertEquals(1, app.reconnectAlbum.Items.size());
        assertEquals(uriPrefix + files[0].getName(), newestItem().getFileUri().toString());
        assertNotNull(photoEntry(newestItem()));
        return files[0];
    }

    /** Recreates the screen, as a rotation does; it must not ask the camera or picker again. */
    private static CameraActivity recreateAskingNothingAgain(ActivityController<CameraActivity> controller, String action) {
        // recreate() destroys the activity and builds a new one from its saved instance state, as
        // a configuration change would.
        controller.recreate();
        CameraActivity camera = controller.get();
        // Drains every start-for-result the new instance made; one with the same action would mean
        // the pending request was lost and asked again.
        for (IntentForResult started; (started = shadowOf(camera).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals("asked again", action, started.intent.getAction());
        }
        return camera;
    }

    private static void assertOpensNewestPhoto(Activity activity) {
        // After saving, the screen must hand off to the viewer for the newest item, riNum 0, and
        // finish itself.
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReconnectActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("riNum", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void albumListsPhotosNewestFirstAndOpensTheTappedOne() throws Exception {
        // The controller is kept so the tab can be paused and resumed below.
        ActivityController<MainActivity> controller = openAlbumTab();
        addPhoto(Color.GREEN);
        // Titling and saving the older photo lets it be told apart from the newer one by its text.
        newestItem().setText("Old oak");
        app.SaveReconnectAlbum();
        addPhoto(Color.BLUE);

        // Photos made while the tab was in the background show when it comes back.
        RecyclerView list = main.findViewById(R.id.album_view);
        // Nothing is shown yet, since both photos were added after the tab was drawn.
        assertEquals(0, list.getChildCount());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getChildCount());
        // Child 1 is the older, green photo, since the list is newest first.
        View older = list.getChildAt(1);
        assertEquals(main.getString(R.string.default_reconnect_text), text(list.getChildAt(0), R.id.tvTitle));
        assertEquals("Old oak", text(older, R.id.tvTitle));
        assertEquals(DateFormat.getDateInstance().format(new Date()), text(older, R.id.tvDate));
        DraweeView<GenericDraweeHierarchy> image = older.findViewById(R.id.dvAlbumImage);
        // The tap is only tried once the drawee holds a decoded image.
        waitFor(() -> image.getHierarchy().hasImage());

        image.performClick();
        // follow asserts the tap started ReconnectActivity; the viewer must show the tapped item's
        // title, not the newest one's.
        ReconnectActivity viewer = follow(main, ReconnectActivity.class).get();
        assertEquals("Old oak", text(viewer.getWindow().getDecorView(), R.id.tvTitle));

        main.findViewById(R.id.fabInfo).performClick();
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // alertTitle and android.R.id.message are the title and message views of the alert dialog.
        assertEquals(main.getString(R.string.title_camera_long), text(info, R.id.alertTitle));
        assertEquals(main.getString(R.string.info_reconnect_text), text(info, android.R.id.message));
    }

    @Test
    public void takenPhotoBecomesAlbumItemAndOpens() throws Exception {
        openAlbumWithCameraApp();
        CameraActivity camera = startFrom(R.id.fabAdd).get();
        // The camera request is the first activity CameraActivity started for a result.
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The photo is written before RESULT_OK is delivered with null data, as camera apps given
        // EXTRA_OUTPUT return it.
        cameraWrites(capture);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        // A non-null decode shows the file holds a readable image.
        assertNotNull(BitmapFactory.decodeFile(onlyPhoto("file://" + pictures() + "/").getPath()));
        assertOpensNewestPhoto(camera);
    }

    @Test
    public void photoTakenWhileCameraScreenWasRecreatedIsKept() throws Exception {
        openAlbumWithCameraApp();
        ActivityController<CameraActivity> controller = startFrom(R.id.fabAdd);
        // The capture intent is taken from the first instance; its result goes to the recreated
        // one, as after a rotation.
        Intent capture = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        CameraActivity camera = recreateAskingNothingAgain(controller, MediaStore.ACTION_IMAGE_CAPTURE);
        // Writing only after recreation checks that the new instance still uses the output file
        // the first one chose.
        cameraWrites(capture);
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);

        onlyPhoto("file://" + pictures() + "/");
        assertOpensNewestPhoto(camera);
    }

    @Test
    public void importedPictureIsCopiedAndOpens() throws Exception {
        openAlbumWithCameraApp();
        CameraActivity importer = startFrom(R.id.fabImport).get();
        Intent chooser = shadowOf(importer).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The picker is wrapped in a chooser whose target asks for any image type via GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", pick.getAction() + " " + pick.getType());

        byte[] png = picture(Color.BLUE, Bitmap.CompressFormat.PNG);
        Uri picked = Uri.parse("content://org.example.gallery/images/7");
        // Registering a stream makes openInputStream on this URI return the PNG bytes in
        // Robolectric's content resolver.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        // The picked image comes back as the result intent's data.
        shadowOf(importer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));

        File copy = onlyPhoto("file://" + pictures() + "/");
        // Byte-equal, so importing copies the stream as is, unlike a shared image, which is saved
        // as JPEG.
        assertArrayEquals(png, Files.readAllBytes(copy.toPath()));
        assertOpensNewestPhoto(importer);
    }

    @Test
    public void pictureImportedWhileScreenWasRecreatedIsKept() throws Exception {
        openAlbumWithCameraApp();
        ActivityController<CameraActivity> controller = startFrom(R.id.fabImport);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Listing before and after recreate shows the new instance made no second target file.
        String[] target = pictures().list();
        // ACTION_CHOOSER is the action checked because the picker request went out wrapped in a
        // chooser.
        CameraActivity importer = recreateAskingNothingAgain(controller, Intent.ACTION_CHOOSER);
        assertArrayEquals(target, pictures().list());

        byte[] png = picture(Color.BLUE, Bitmap.CompressFormat.PNG);
        Uri picked = Uri.parse("content://org.example.gallery/images/8");
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png));
        // Delivered to the recreated instance with the first instance's chooser intent.
        shadowOf(importer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(png, Files.readAllBytes(onlyPhoto("file://" + pictures() + "/").toPath()));
        assertOpensNewestPhoto(importer);
    }

    @Test
    public void cancelledCameraOrImportLeavesNothing() {
        // With no camera app the screen stays blank; leaving it must not fail.
        openAlbumTab();
        ActivityController<CameraActivity> blank = startFrom(R.id.fabAdd);
        blank.get().finish();
        // Runs the remaining lifecycle steps to destroy, so a failure while leaving would fail the
        // test.
        blank.pause().stop().destroy();

        openAlbumWithCameraApp();
        CameraActivity camera = startFrom(R.id.fabAdd).get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        // One file exists while the capture is pending: the output target is created before the
        // camera runs.
        assertEquals(1, pictures().list().length);
        // A cancelled capture must remove that target, as the zero count at the end shows.
        shadowOf(camera).receiveResult(capture, Activity.RESULT_CANCELED, null);
        CameraActivity importer = startFrom(R.id.fabImport).get();
        Intent chooser = shadowOf(importer).getNextStartedActivityForResult().intent;
        shadowOf(importer).receiveResult(chooser, Activity.RESULT_CANCELED, null);

        // Both screens must finish themselves on a cancel.
        assertTrue(camera.isFinishing() && importer.isFinishing());
        assertEquals(0, pictures().list().length);
        app.LoadReconnectAlbum();
        assertTrue(app.reconnectAlbum.Items.isEmpty());
    }

    @Test
    public void sharedImageIsSavedAsJpegAndOpens() throws Exception {
        Uri shared = Uri.parse("content://org.example.gallery/images/3");
        shadowOf(app.getContentResolver()).registerInputStream(shared,
                new ByteArrayInputStream(picture(Color.RED, Bitmap.CompressFormat.PNG)));
        // The share reaches the app through MainActivity, which must forward it to
        // ReceiveImageActivity; follow checks that hand-off.
        startApp(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared));
        ReceiveImageActivity receiver = follow(main, ReceiveImageActivity.class).get();

        byte[] saved = Files.readAllBytes(onlyPhoto("file://" + pictures() + "/").toPath());
        // JPEG data starts with the bytes FF D8, so the shared PNG was re-encoded.
        assertEquals("JPEG start", 0xFFD8, ((saved[0] & 0xFF) << 8) | (saved[1] & 0xFF));
        int pixel = BitmapFactory.decodeByteArray(saved, 0, saved.length).getPixel(100, 75);
        // The centre pixel must still be red after lossy JPEG, so small tolerances are allowed.
        assertTrue("red", Color.red(pixel) > 240 && Color.green(pixel) < 16 && Color.blue(pixel) < 16);
        assertOpensNewestPhoto(receiver);

        // A picture that can't be decoded leaves no file and no item, and nothing opens.
        Uri broken = Uri.parse("content://org.example.gallery/images/4");
        shadowOf(app.getContentResolver()).registerInputStream(broken, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        // Built directly, without MainActivity, since only the receiver's handling of the bad
        // stream is tested.
        receiver = Robolectric.buildActivity(ReceiveImageActivity.class,
                new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, broken)).setup().get();
        assertNull(shadowOf(receiver).getNextStartedActivity());
        // Still exactly one file and one item: the red picture from before.
        onlyPhoto("file://" + pictures() + "/");
    }

    @Test
    public void showsPhotoWithQuoteHintAndSavesTypedTitle() throws Exception {
        startApp(null);
        addPhoto(Color.GREEN);
        ReconnectActivity viewer = openPhoto(0).get();
        DraweeView<?> image = viewer.findViewById(R.id.dvAlbumImage);
        waitFor(() -> image.getAspectRatio() > 0);
        // An aspect ratio of 0 means not measured yet; once loaded it must be 200 / 150 ≈ 1.333,
        // within 0.01.
        assertEquals(200f / 150f, image.getAspectRatio(), 0.01f);

        // The labeller names the picture "Green"; the hint is the quote holding "green", and its author.
        String hint = null;
        for (String entry : viewer.getResources().getStringArray(R.array.quotes_of_the_day)) {
            String[] quote = QuoteFragment.extractJson(entry);
            // If several quotes contain "green", the last one wins, since hint is overwritten each
            // time.
            if (quote[0].toLowerCase().contains("green")) hint = quote[0] + "\n" + quote[1];
        }
        TextView title = viewer.findViewById(R.id.tvTitle);
        assertEquals(hint, String.valueOf(title.getHint()));

        title.setText("Tall trees");
        // The first fabAdd tap shows the option buttons, which must happen before save can be
        // clicked.
        viewer.findViewById(R.id.fabAdd).performClick();
        viewer.findViewById(R.id.fabSave).performClick();
        assertTrue(viewer.isFinishing());
        ReconnectItem item = newestItem();
        PhotoItem entry = photoEntry(item);
        // Typed text becomes the item's text while the hint stays as its default text, and the
        // history entry gets the same pair.
        assertEquals("Tall trees " + hint, item.getText() + " " + item.getDefaultText());
        assertEquals("Tall trees " + hint, entry.getText() + " " + entry.getDefaultText());
    }

    @Test
    public void optionButtonsShowOnFirstTapAndGoAfterSecond() throws Exception {
        startApp(null);
        addPhoto(Color.GREEN);
        ReconnectActivity viewer = openPhoto(0).get();
        View[] buttons = {viewer.findViewById(R.id.fabSave), viewer.findViewById(R.id.fabDelete), viewer.findViewById(R.id.fabShare)};
        assertVisibility(View.GONE, buttons);
        viewer.findViewById(R.id.fabAdd).performClick();
        assertVisibility(View.VISIBLE, buttons);
        viewer.findViewById(R.id.fabAdd).performClick();
        // A second tap keeps the buttons shown; advancing the clock by one second must then hide
        // them.
        assertVisibility(View.VISIBLE, buttons);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertVisibility(View.GONE, buttons);
    }

    private static void assertVisibility(int visibility, View[] buttons) {
        for (View button : buttons) assertEquals(visibility, button.getVisibility());
    }

    @Test
    public void deleteAfterConfirmingRemovesPhotoEverywhere() throws Exception {
        startApp(null);
        // Score before any photo, to show deleting takes back what adding gave.
        int scoreBefore = score();
        File photo = addPhoto(Color.GREEN);
        ReconnectItem item = newestItem();
        ActivityController<ReconnectActivity> controller = openPhoto(0);
        ReconnectActivity viewer = controller.get();
        // The options must be shown before the delete button can be clicked.
        viewer.findViewById(R.id.fabAdd).performClick();
        viewer.findViewById(R.id.fabDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.delete_item), text(dialog.getWindow().getDecorView(), R.id.alertTitle));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs what the confirmation posted before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.isFinishing());
        // Destroyed before the checks so anything the viewer does on the way out has happened.
        controller.destroy();

        // The file, the album item, the history entry and the score must all be back to their
        // state before the photo.
        assertFalse(photo.exists());
        app.LoadReconnectAlbum();
        assertTrue(app.reconnectAlbum.Items.isEmpty());
        assertNull(photoEntry(item));
        assertEquals(scoreBefore, score());
    }

    @Test
    public void sendSharesTheCardOfTheOpenedPhoto() throws Exception {
        startApp(null);
        addPhoto(Color.GREEN);
        addPhoto(Color.BLUE);
        // The older, green photo is titled and shared from its options.
        ReconnectActivity viewer = openPhoto(1).get();
        ((TextView) viewer.findViewById(R.id.tvTitle)).setText("Far hills");
        // Share sits among the option buttons, so they are shown first.
        viewer.findViewById(R.id.fabAdd).performClick();
        viewer.findViewById(R.id.fabShare).performClick();
        ShareReconnectActivity card = follow(viewer, ShareReconnectActivity.class).get();
        assertEquals("Far hills", text(card.getWindow().getDecorView(), R.id.tvTitle));
        DraweeView<?> image = card.findViewById(R.id.dvAlbumImage);
        // Waits for a loaded image and a laid-out height, so the card sent below contains the
        // photo.
        waitFor(() -> image.getAspectRatio() > 0 && image.getHeight() > 0);

        card.findViewById(R.id.fabSend).performClick();
        // Sending writes the card to tmp.jpg in the pictures folder; the pixel at half width and a
        // quarter height lies on the photo, which must be the green one at riNum 1.
        Bitmap saved = BitmapFactory.decodeFile(new File(pictures(), "tmp.jpg").getPath());
        int pixel = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 4);
        assertTrue("green photo on the card", Color.green(pixel) > 200 && Color.blue(pixel) < 60);
        // The started activity is a chooser whose EXTRA_INTENT is the ACTION_SEND carrying the
        // card.
        Intent send = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Receivers get tmp.jpg through the app's content URI under the pictures path, not as a
        // file path.
        assertEquals(Uri.parse("content://com.teltafen.nnect/pictures/tmp.jpg"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(card.getString(R.string.share_dw_reconnect), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(card.isFinishing());
    }
}
