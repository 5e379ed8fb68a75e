/*
 * Checks the quote of the day under Robolectric. The main screen must show the quote and author at
 * the application's quote-of-the-day index in the quotes_of_the_day array. The connectedness
 * history must hold that quote once, even though the activity was started twice. The share button
 * must send it as plain text through a chooser.
 */
package com.teltafen.nnect.ui.quote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.teltafen.nnect.MainActivity;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.connectedness.QuoteItem;
import com.teltafen.nnect.ui.settings.GlobalState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuoteFragmentTest {

    @Test
    public void showsRecordsOnceAndSharesTodaysQuote() throws Exception {
        GlobalState app = (GlobalState) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get(); // opened twice
        // Each array entry is a JSON object with quote and author keys. The index is read from the
        // application rather than fixed, so the expected text follows whatever the fragment
        // picked.
        JSONObject q = new JSONObject(a.getResources().getStringArray(R.array.quotes_of_the_day)[app.getQuoteOfTheDayNumber()]);
        String quote = q.getString("quote"), author = q.getString("author");
        assertEquals(quote, ((TextView) a.findViewById(R.id.text_quote)).getText().toString());
        assertEquals(author, ((TextView) a.findViewById(R.id.text_author)).getText().toString());

        app.LoadConnectednessList();
        // Expecting 1 after two launches means showing the quote again must not record it a second
        // time.
        assertEquals(1, app.connectednessList.Items.size());
        assertEquals(quote, ((QuoteItem) app.connectednessList.Items.get(0)).getQuote());

        a.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND + " text/plain", send.getAction() + " " + send.getType());
        assertEquals(quote + "\n" + author + "\n\n" + a.getString(R.string.share_dw_reconnect), send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
