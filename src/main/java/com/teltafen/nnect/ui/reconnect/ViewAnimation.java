package com.teltafen.nnect.ui.reconnect;

import android.view.View;

/**
 * Animations of the small buttons behind the main button of a photo.
 */
public class ViewAnimation {

    /**
     * Turns the main button a full turn, so that its word stays upright, or back to 0, and returns rotate.
     */
    public static boolean rotateFab(final View v, boolean rotate) {
        v.animate().setDuration(200).rotation(rotate ? 360f : 0f);
        return rotate;
    }

    public static void showIn(final View v) {
        v.setVisibility(View.VISIBLE);
        v.setAlpha(0f);
        v.setTranslationY(v.getHeight());
        v.animate().setDuration(200).translationY(0).alpha(1f);
    }

    /**
     * The button is hidden once it has slid out; a showIn that cancels the slide keeps it shown.
     */
    public static void showOut(final View v) {
        v.animate().setDuration(200).translationY(v.getHeight()).alpha(0f)
                .withEndAction(() -> v.setVisibility(View.GONE));
    }

    public static void init(final View v) {
        v.setVisibility(View.GONE);
        v.setTranslationY(v.getHeight());
        v.setAlpha(0f);
    }
}
