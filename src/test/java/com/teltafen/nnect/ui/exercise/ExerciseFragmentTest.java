/*
 * Tests of the exercise tab and of TextViewWithImages. The first test fixes the week's exercise,
 * visits the exercise, quote and exercise tabs, and checks the title. It checks that every newline
 * in the text is doubled, that a size span sits on the second newline of each pair, and that the
 * image tag is turned into an ImageSpan. It also checks the info dialog, and that the exercise is
 * saved in the history only once despite two visits. The second test checks which image tags
 * become images.
 */
package com.teltafen.nnect.ui.exercise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.teltafen.nnect.MainActivity;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.connectedness.ExerciseItem;
import com.teltafen.nnect.ui.settings.GlobalState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ExerciseFragmentTest {

    @Test
    public void showsTheWeeksExerciseAndRecordsItOnce() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        GlobalState app = (GlobalState) a.getApplication();
        app.setExerciseOfTheWeekNumber(2); // three lines, one [img src=ic_green/] tag
        BottomNavigationView nav = a.findViewById(R.id.nav_view);
        // Opening the exercise tab twice, with the quote tab between, checks that a second visit
        // records nothing more. The idle after each switch finishes the fragment change.
        for (int tab : new int[] {R.id.navigation_exercise, R.id.navigation_quote, R.id.navigation_exercise}) {
            nav.setSelectedItemId(tab);
            shadowOf(Looper.getMainLooper()).idle();
        }

        JSONObject e = new JSONObject(a.getResources().getStringArray(R.array.exercise_of_the_week)[2]);
        assertEquals(e.getString("title"), ((TextView) a.findViewById(R.id.tvExerciseTitle)).getText().toString());
        Spanned text = (Spanned) ((TextView) a.findViewById(R.id.tvExerciseText)).getText();
        String shown = text.toString();
        // Each "\n" is shown as "\n\n", so "a\nb\nc" becomes "a\n\nb\n\nc".
        assertEquals(e.getString("text").replace("\n", "\n\n"), shown);
        AbsoluteSizeSpan[] gaps = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        assertEquals(2, gaps.length); // each on the 2nd newline of a pair
        // The character before each span is a newline and the span ends after the next one, so
        // each span covers only the second newline of its pair.
        for (AbsoluteSizeSpan g : gaps) assertEquals("\n\n", shown.substring(text.getSpanStart(g) - 1, text.getSpanEnd(g)));
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The tag text stays in the string. The image span runs from its "[" to just past its
        // "/]".
        assertEquals(shown.indexOf("[img src=ic_green/]"), text.getSpanStart(images[0]));
        assertEquals(shown.indexOf("/]") + 2, text.getSpanEnd(images[0]));

        a.findViewById(R.id.btnInfo).performClick();
        assertEquals(a.getString(R.string.info_exercise_text),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The list is reloaded from storage to check that the record was saved and not only held
        // in memory.
        app.LoadConnectednessList();
        assertEquals(1, app.connectednessList.Items.stream().filter(i -> i instanceof ExerciseItem).count());
        // The entry at index 0 is the recorded exercise, with the week's title.
        assertEquals(e.getString("title"), ((ExerciseItem) app.connectednessList.Items.get(0)).getTitle());
    }

    @Test
    public void onlyTagsNamingADrawableInPlainCharactersBecomeImages() {
        TextViewWithImages tv = new TextViewWithImages(RuntimeEnvironment.getApplication());
        // The adjacent ic_leaf and ic_blue tags become images. The tags with a hyphen or a space
        // in the name do not.
        String s = "a [img src=ic_leaf/][img src=ic_blue/] b [img src=ic-leaf/] [img src=ic leaf/]";
        tv.setText(s);
        Spanned t = (Spanned) tv.getText();
        // The spans only overlay the text, so the characters stay exactly as set.
        assertEquals(s, t.toString());
        ImageSpan[] spans = t.getSpans(0, t.length(), ImageSpan.class);
        assertEquals(2, spans.length);
        assertEquals(2, t.getSpanStart(spans[0])); // each span covers its whole 18-character tag
        assertEquals(20, t.getSpanEnd(spans[0]));
        // The second span starts where the first ends, at 20, and ends at 20 + 18 = 38.
        assertEquals(38, t.getSpanEnd(spans[1]));
    }
}
