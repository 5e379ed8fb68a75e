/*
 * Tests of the connectedness tab. Each test builds a history list, stores it in the application
 * and switches MainActivity to that tab. The checks cover the gauge guidelines derived from the
 * score and rows listed newest first with title and date. Tapping a quote or exercise row opens
 * its dialog, while tapping a photo row starts the share screen. The info buttons open their own
 * dialogs. A scrolling test checks that the gauge follows the score of the first visible row.
 */
package com.teltafen.nnect.ui.connectedness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teltafen.nnect.MainActivity;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.settings.GlobalState;

import java.text.DateFormat;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectednessFragmentTest {

    /**
     * Kept in a field so guide() reads the views of the activity that open() started.
     */
    private MainActivity a;

    private RecyclerView open(ConnectednessList history) {
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        GlobalState app = (GlobalState) a.getApplication();
        // The list is replaced and saved before the tab opens, so the fragment sees this history
        // whether it reads the one in memory or the saved one.
        app.connectednessList = history;
        app.SaveConnectednessList();
        ((BottomNavigationView) a.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_connectedness);
        // Idling the main looper runs the pending fragment change and the list layout. Without it
        // the RecyclerView could be missing or have no rows.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.connectedness_list_view);
    }

    private float guide(int id) {
        // guidePercent is the guideline's position as a fraction of the parent's width; the gauge
        // icons are placed against these guidelines.
        return ((ConstraintLayout.LayoutParams) a.findViewById(id).getLayoutParams()).guidePercent;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // The search goes through the latest dialog's decor view, so views inside custom dialog
        // layouts are found too.
        return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id);
    }

    @Test
    @Config(qualifiers = "h900dp") // all three rows on screen
    public void showsGaugeAndHistoryAndOpensEachEntry() {
        ConnectednessList history = new ConnectednessList();
        history.addItem(new QuoteItem(UUID.randomUUID(), "Q", "A"));
        history.addItem(new ExerciseItem(UUID.randomUUID(), "T", new SpannableString("E")));
        UUID photo = UUID.randomUUID();
        history.addItem(new PhotoItem(UUID.randomUUID(), photo, Uri.parse("file:///none.jpg")));
        RecyclerView list = open(history);

        // Score -200 + 3 + 15 + 10 = -172: icons start 0.25 * 28/400 in from the edges.
        assertEquals(0.0175f, guide(R.id.glNatureLeftGuideline), 1e-5f);
        // The right guideline mirrors the left: 1 - 0.0175 = 0.9825.
        assertEquals(0.9825f, guide(R.id.glHumanRightGuideline), 1e-5f);

        // Rows come newest first: the photo, added last, is row 0 and the quote, added first, is
        // row 2.
        View[] rows = {list.getChildAt(0), list.getChildAt(1), list.getChildAt(2)};
        // The photo row shows default_reconnect_text because a new PhotoItem has empty text.
        String[] titles = {"Photo: " + a.getString(R.string.default_reconnect_text), "Exercise: T", "Quote: Q"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], text(rows[i], R.id.tvTitle));
            // All three entries were added together, so each row's date is the list's last time in
            // the default date-only format.
            assertEquals(DateFormat.getDateInstance().format(history.getLastTime()), text(rows[i], R.id.tvDate));
        }

        rows[2].findViewById(R.id.dvConnectednessItem).performClick();
        assertEquals("Q", dialogText(R.id.text_quote));
        // The quote dialog's share button starts a chooser intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShare).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());

        rows[1].findViewById(R.id.dvConnectednessItem).performClick();
        assertEquals("T", dialogText(R.id.tvExerciseTitle));

        // A photo row opens no dialog. It starts ShareReconnectActivity and passes the album
        // photo's UUID, not the entry id, as the "riUuid" string extra.
        rows[0].findViewById(R.id.dvConnectednessItem).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        // getShortClassName gives the name relative to the package, starting with a dot.
        assertEquals(".ui.reconnect.ShareReconnectActivity", share.getComponent().getShortClassName());
        assertEquals(photo.toString(), share.getStringExtra("riUuid"));

        a.findViewById(R.id.btnInfoConnectedness).performClick();
        assertEquals(a.getString(R.string.info_connectedness_text), dialogText(android.R.id.message));
        a.findViewById(R.id.btnInfoHistory).performClick();
        assertEquals(a.getString(R.string.info_history_text), dialogText(android.R.id.message));
    }

    @Test
    public void scrollingShowsTheScoreOfTheFirstVisibleEntry() {
        ConnectednessList history = new ConnectednessList();
        for (int i = 0; i < 40; i++) history.addItem(new QuoteItem(UUID.randomUUID(), "Q" + i, "A"));
        RecyclerView list = open(history);
        // Scrolling 2000 px moves past the first rows, so the first visible entry is not entry 0.
        list.scrollBy(0, 2000);
        int first = list.getChildAdapterPosition(list.getChildAt(0)); // entry k holds -200 + 3 * (40 - k)
        // For example, first = 10 gives a score of -200 + 3 * 30 = -110, which is 90 above the
        // floor, so the guide sits at 0.25 * 90 / 400 = 0.05625.
        assertEquals(0.25f * 3 * (40 - first) / 400f, guide(R.id.glNatureLeftGuideline), 1e-5f);
    }
}
