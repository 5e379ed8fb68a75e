package com.teltafen.nnect;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.teltafen.nnect.ui.quote.QuoteFragment;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTodaysQuote() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int day = activity.getQuoteOfTheDayNumber();
        String[] quote = QuoteFragment.extractJson(activity.getResources().getStringArray(R.array.quotes_of_the_day)[day]);
        assertEquals(quote[0], ((TextView) activity.findViewById(R.id.text_quote)).getText().toString());

        // The README's start command: the first screen, drawn as the user sees it.
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
