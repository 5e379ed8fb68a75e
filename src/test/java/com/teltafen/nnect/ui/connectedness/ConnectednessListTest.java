/*
 * Unit tests of ConnectednessList scoring, which starts at -200. A quote adds 3 and an exercise
 * adds 15. Only the day's first photo adds 10, and the first text among that day's photos adds
 * another 10. Deleting a photo takes back the points it earned, each missed day costs 5, and the
 * score stays within -200 to 200. Each new entry's score builds on the stored score of the entry
 * at Items index 0.
 */
package com.teltafen.nnect.ui.connectedness;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectednessListTest {

    /**
     * JUnit makes a new test instance per method, so each test starts from an empty list.
     */
    private final ConnectednessList list = new ConnectednessList();

    /**
     * Reflection sets the private "date" field to the given number of days before now; if the
     * field is renamed, this throws NoSuchFieldException.
     */
    private static <T extends ConnectednessItem> T daysAgo(T item, int days) throws Exception {
        Field date = ConnectednessItem.class.getDeclaredField("date");
        date.setAccessible(true);
        date.set(item, new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
        return item;
    }

    private PhotoItem addPhoto() {
        // The file path is null because scoring never needs the file.
        PhotoItem photo = new PhotoItem(UUID.randomUUID(), UUID.randomUUID(), null);
        list.addItem(photo);
        return photo;
    }

    @Test
    public void onlyTheFirstPhotoOfADayAndItsFirstTextScore() {
        PhotoItem first = addPhoto();
        // The first photo of the day: -200 + 10 = -190.
        assertEquals(-190, list.getConnectednessIdx());
        PhotoItem second = addPhoto();
        assertEquals(-190, list.getConnectednessIdx());

        list.modTextPhoto(second.getPhotoUuid(), "by the lake");
        // The first text on any of the day's photos adds 10, and the entry it was written on takes
        // the new score.
        assertEquals(-180, list.getConnectednessIdx());
        assertEquals(-180, second.getConnectednessIdx());
        list.modTextPhoto(first.getPhotoUuid(), "with a friend");
        // A second text on the same day adds nothing.
        assertEquals(-180, list.getConnectednessIdx());

        // The bonus stays while another photo of the day keeps its text.
        list.modTextPhoto(second.getPhotoUuid(), "");
        assertEquals(-180, list.getConnectednessIdx());
        list.modTextPhoto(first.getPhotoUuid(), "");
        // Clearing the last text of the day takes the 10 back.
        assertEquals(-190, list.getConnectednessIdx());
    }

    @Test
    public void deletingAPhotoUndoesItsShare() {
        list.addItem(new QuoteItem(UUID.randomUUID(), "q", "a"));
        PhotoItem photo = addPhoto();
        list.modTextPhoto(photo.getPhotoUuid(), "sunset");
        assertEquals(-177, list.getConnectednessIdx());

        PhotoItem second = addPhoto();
        list.deleteConnectednessItem(second.getPhotoUuid());
        // Deleting a photo that earned nothing leaves the score as it is.
        assertEquals(-177, list.getConnectednessIdx());

        list.deleteConnectednessItem(photo.getPhotoUuid());
        // Deleting the scoring photo removes its 10 for the photo and 10 for the text: -177 - 20 =
        // -197. The remaining quote's stored score is lowered as well.
        assertEquals(-197, list.getConnectednessIdx());
        assertEquals(1, list.Items.size());
        assertEquals(-197, list.Items.get(0).getConnectednessIdx());

        // An index past the end of Items changes neither the list nor the score.
        list.deleteItem(5);
        assertEquals(1, list.Items.size());
        assertEquals(-197, list.getConnectednessIdx());
    }

    @Test
    public void textOnAnOlderPhotoKeepsItsBonusWhenMoreIsAdded() {
        PhotoItem photo = addPhoto();
        list.addItem(new QuoteItem(UUID.randomUUID(), "q", "a"));
        list.modTextPhoto(photo.getPhotoUuid(), "sunset");
        assertEquals(-177, list.getConnectednessIdx());
        list.addItem(new QuoteItem(UUID.randomUUID(), "q", "a"));
        // A quote added after the text still builds on -177: -177 + 3 = -174.
        assertEquals(-174, list.getConnectednessIdx());
        list.deleteConnectednessItem(photo.getPhotoUuid());
        // Removing the photo takes 20 from the later entries too: -174 - 20 = -194.
        assertEquals(-194, list.getConnectednessIdx());
        assertEquals(-194, list.Items.get(0).getConnectednessIdx());
    }

    @Test
    public void missedDaysCostFiveEachAndTheScoreStaysInRange() throws Exception {
        QuoteItem old = daysAgo(new QuoteItem(UUID.randomUUID(), "q", "a"), 3);
        list.setLastTime(old.getDate());
        list.setConnectednessIdx(0);
        list.addItem(old);
        list.addItem(new QuoteItem(UUID.randomUUID(), "q", "a"));
        // Three days after the last time cost 3 * 5 = 15, so 0 + 3 for the old quote, then 3 - 15
        // + 3 = -9.
        assertEquals(3 - 15 + 3, list.getConnectednessIdx());

        // The entry at index 0 is the newest. Raising its stored score to 195 shows that the next
        // entry builds on it, and 195 + 15 = 210 is capped at 200.
        list.Items.get(0).setConnectednessIdx(195);
        list.addItem(new ExerciseItem(UUID.randomUUID(), "t", null));
        assertEquals(200, list.getConnectednessIdx());

        ConnectednessList low = new ConnectednessList();
        QuoteItem first = daysAgo(new QuoteItem(UUID.randomUUID(), "q", "a"), 2);
        low.setLastTime(first.getDate());
        low.addItem(first);
        low.addItem(new QuoteItem(UUID.randomUUID(), "q", "a"));
        // Two days take 10 from -197. That would go below -200, so the score stops at -200, and
        // the new quote's 3 gives -197.
        assertEquals(-200 + 3, low.getConnectednessIdx());
    }
}
