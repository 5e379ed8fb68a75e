package com.teltafen.nnect;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.teltafen.nnect.ui.quote.QuoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTodaysQuote() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int day = activity.getQuoteOfTheDayNumber();
        String[] quote = QuoteFragment.extractJson(activity.getResources().getStringArray(R.array.quotes_of_the_day)[day]);
        assertEquals(quote[0], ((TextView) activity.findViewById(R.id.text_quote)).getText().toString());
    }
}
