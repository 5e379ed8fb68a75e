/*
 * Saves an album item and three history entries, drops the in-memory lists and loads them again.
 * Each entry type must keep its fields, and the photo entry must still point at its album item.
 * Setting the lists to null forces both loads to rebuild from stored data, which the last check
 * shows sits in the reconnectPrefs shared preferences.
 */
package com.teltafen.nnect.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.text.SpannableString;

import com.teltafen.nnect.ui.connectedness.ExerciseItem;
import com.teltafen.nnect.ui.connectedness.PhotoItem;
import com.teltafen.nnect.ui.connectedness.QuoteItem;
import com.teltafen.nnect.ui.reconnect.ReconnectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class GlobalStateTest {

    @Test
    public void historyAndAlbumAreReadBackAfterARestart() {
        GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
        Uri file = Uri.parse("file:///pictures/IMG_1.jpg");
        app.LoadReconnectAlbum();
        app.reconnectAlbum.Items.add(new ReconnectItem(app.getNewItemId(), file));
        app.SaveReconnectAlbum();
        app.LoadConnectednessList();
        app.connectednessList.addItem(new QuoteItem(app.getNewItemId(), "Look up", "Ann"));
        app.connectednessList.addItem(new ExerciseItem(app.getNewItemId(), "Walk", new SpannableString("Go out")));
        // The PhotoItem is linked to the album item by that item's id and carries the same file
        // URI.
        PhotoItem photo = new PhotoItem(app.getNewItemId(), app.reconnectAlbum.Items.get(0).getId(), file);
        app.connectednessList.addItem(photo);
        // modTextPhoto finds the entry by its photo UUID and sets its text, read back below as
        // "Lake".
        app.connectednessList.modTextPhoto(photo.getPhotoUuid(), "Lake");
        app.SaveConnectednessList();

        app.reconnectAlbum = null;
        app.connectednessList = null;
        app.LoadReconnectAlbum();
        app.LoadConnectednessList();

        assertEquals(file, app.reconnectAlbum.Items.get(0).getFileUri());
        assertEquals(3, app.connectednessList.Items.size());
        // Reloaded items are newest first: the photo added last is at index 0, and the quote added
        // first is at index 2.
        PhotoItem readPhoto = (PhotoItem) app.connectednessList.Items.get(0);
        assertEquals("Lake", readPhoto.getText());
        assertEquals(file, readPhoto.getFilePath());
        assertEquals(app.reconnectAlbum.Items.get(0).getId(), readPhoto.getPhotoUuid());
        assertEquals("Go out", ((ExerciseItem) app.connectednessList.Items.get(1)).getExercise().toString());
        assertEquals("Ann", ((QuoteItem) app.connectednessList.Items.get(2)).getAuthor());
        // Sums to -162; the score is computed from the reloaded entries, so anything lost on the
        // way back changes it.
        assertEquals(-200 + 3 + 15 + 10 + 10, app.connectednessList.getConnectednessIdx());
        assertTrue(app.getSharedPreferences("reconnectPrefs", 0).getString("ConnectednessList", "").contains("PhotoItem"));
    }
}
