/*
 * Shows the exercise of the week. The fragment picks one JSON entry from a string-array resource,
 * using the week number held in the application's GlobalState, and splits that entry into a title
 * and a text for two views. The text is reformatted by formatText and then rendered by
 * TextViewWithImages, which turns image tags into drawables. Each time the view is created, the
 * same title and styled text are also added to the stored connectedness list and saved, but only
 * when that list's recorded exercise number differs from the current one.
 */
package com.teltafen.nnect.ui.exercise;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.connectedness.ExerciseItem;
import com.teltafen.nnect.ui.settings.GlobalState;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ExerciseFragment extends Fragment {

    /**
     * Parses an entry shaped like {"title": ..., "text": ...}. If parsing fails or a key is
     * missing, the exception is printed and the matching slots stay null, so callers always get a
     * two-element array.
     */
    private String[] extractJson(String item) {
        String[] title_text = new String[2];
        try {
            JSONObject c_item = new JSONObject(item);
            title_text[0] = c_item.getString("title");
            title_text[1] = c_item.getString("text");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return title_text;
    }

    /**
     * Doubles every line break so paragraphs get a blank line between them, then shrinks that
     * blank line. For each "\n\n" pair, the span covers only the second newline and sets it to
     * 12sp. Example: "a\nb" becomes "a\n\nb", the match runs from 1 to 3, and the span covers 2 to
     * 3.
     */
    private SpannableString formatText(String exercise_of_the_week) {
        exercise_of_the_week = exercise_of_the_week.replaceAll("\n", "\n\n");
        SpannableString spString = new SpannableString(exercise_of_the_week);
        Pattern pattern = Pattern.compile("\n\n");
        Matcher matcher = pattern.matcher(exercise_of_the_week);
        while (matcher.find()) {
            spString.setSpan(new AbsoluteSizeSpan(12,true), matcher.start()+1, matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spString;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_exercise, container, false);
        ((CardView)root.findViewById(R.id.cvExercise)).setCardElevation(0.0f);
        GlobalState globals = (GlobalState) getActivity().getApplicationContext();

        if (globals.getEnableFirebase()) {
            // Obtain the FirebaseAnalytics instance.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            // Log exercise page visit.
            Bundle bundle = new Bundle();
            bundle.putString("exercise","exercise");
            mFirebaseAnalytics.logEvent("exercise", bundle);
        }

        // The week number indexes the array directly, so it must lie within the array's bounds.
        String[] exercises_of_the_week = this.getResources().getStringArray(R.array.exercise_of_the_week);
        String exercise_of_week = exercises_of_the_week[globals.getExerciseOfTheWeekNumber()];
        String[] result = extractJson(exercise_of_week);
        String exercise_title = result[0];
        String  exercise_text = result[1];
        TextView tvExerciseTitle = root.findViewById(R.id.tvExerciseTitle);
        tvExerciseTitle.setText(exercise_title);

        SpannableString spString = formatText(exercise_text);
        TextViewWithImages tvExercise = root.findViewById(R.id.tvExerciseText);
        // This custom view replaces [img src=.../] tags in the text with images and keeps the size
        // spans set by formatText.
        tvExercise.setText(spString, TextView.BufferType.SPANNABLE);

        ImageButton infoButton = root.findViewById(R.id.btnInfo);
        infoButton.setOnClickListener((v) -> {
            showDialog();
        });

        // Reloading first makes the comparison use the saved list. Storing the new number before
        // adding the item means later views in the same week add no second entry.
        globals.LoadConnectednessList();
        if (globals.connectednessList.getConnectednessExerciseNumber() != globals.getExerciseOfTheWeekNumber()) {
            globals.connectednessList.setConnectednessExerciseNumber(globals.getExerciseOfTheWeekNumber());
            ExerciseItem exer_item = new ExerciseItem(globals.getNewItemId(), exercise_title, spString);
            globals.connectednessList.addItem(exer_item);
            globals.SaveConnectednessList();
        }
        return root;
    }

    // Display dialog with information about the exercise of the week
    private void showDialog() {
        new AlertDialog.Builder(getContext(), R.style.InfoDialogTheme)
                .setTitle(R.string.title_exercise_long)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    //Do nothing
                })
                .setMessage(R.string.info_exercise_text)
                .setIcon(R.drawable.ic_leaf)
                .show();
    }

}
