/*
 * History entry for a completed exercise. It holds the title and formatted text that the adapter
 * shows in a dialog.
 */
package com.teltafen.nnect.ui.connectedness;

import android.text.SpannableString;

import com.teltafen.nnect.ui.settings.GlobalState;

import java.util.UUID;

public class ExerciseItem extends ConnectednessItem {
    private int exerciseId;
    private String title;
    private SpannableString exercise;

    public ExerciseItem(UUID id, String _title, SpannableString _exercise) {
        super(id);
        title = _title;
        exercise = _exercise;

        // kType selects both the score addItem grants and the adapter's row label.
        kType = GlobalState.kTypeExercise;
    }

    public int getExerciseId(){ return exerciseId;}
    public String getTitle(){ return title;}
    public SpannableString getExercise(){ return exercise; }
}
