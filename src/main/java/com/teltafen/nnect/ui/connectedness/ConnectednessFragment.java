/*
 * Shows the connectedness screen: it loads the shared history from GlobalState, draws the index as
 * two icons whose band guidelines and rotation follow it, and lists the entries in a RecyclerView.
 * The first drawing uses the stored total, decayed by the days elapsed since the last entry.
 * Scrolling then redraws the icons from the stored snapshot of the top visible entry. onResume
 * reloads the history into the adapter built in onCreateView, which the Fragment lifecycle runs
 * first.
 */
package com.teltafen.nnect.ui.connectedness;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.settings.GlobalState;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ConnectednessFragment extends Fragment {

    /**
     * Inflated layout; every helper and the scroll listener find their views through it, so it is
     * set before any of them runs.
     */
    private View root;

    private GlobalState appState;
    private RecyclerView recyclerView;
    private ConnectednessListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_connectedness, container, false);
        appState = (GlobalState) getActivity().getApplicationContext();

        appState.LoadConnectednessList();
        // Apply the daily decrease for the days since the last entry
        Date lastTime = appState.connectednessList.getLastTime();
        long diffInMillies = Calendar.getInstance().getTime().getTime() - lastTime.getTime();
        // TimeUnit.convert truncates, so 2.5 days since the last entry gives daysPast 2; these are
        // 24-hour spans, not the calendar days that ConnectednessList.diffDays counts.
        int daysPast = (int) TimeUnit.DAYS.convert(diffInMillies, TimeUnit.MILLISECONDS);
        int beforeDecrease = appState.connectednessList.getConnectednessIdx();
        int todayDecrease = daysPast * GlobalState.kConnectednessScore[GlobalState.kTypeMissedDay];
        // The sum feeds only the display and the analytics event; it is neither clamped nor stored
        // back into the list.
        int connectedness_idx = beforeDecrease + todayDecrease;

        setConnectednessVis(connectedness_idx);

        // The returned entry count goes into the analytics event.
        int connectedness_num = showConnectednessList();

        if( appState.getEnableFirebase() ) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle eventBundle = new Bundle();
            eventBundle.putString("connectedness", "connectedness");
            eventBundle.putInt("connectedness_idx_int", connectedness_idx);
            eventBundle.putInt("connectedness_num_int", connectedness_num);
            mFirebaseAnalytics.logEvent("connectedness", eventBundle);
        }

        ImageButton btnInfoHistory = root.findViewById(R.id.btnInfoHistory);
        btnInfoHistory.setOnClickListener(v -> showInfoDialog(R.string.title_info_history,
                    R.string.info_history_text));

        ImageButton btnInfoConnectedness = root.findViewById(R.id.btnInfoConnectedness);
        btnInfoConnectedness.setOnClickListener(v -> showInfoDialog(R.string.title_info_connectedness,
                R.string.info_connectedness_text));

        return root;
    }

    /**
     * Maps the index to idx_p = (200 + idx) / 400 and places two bands, each 2·width_p wide:
     * nature from width_p to 3·width_p, and human mirrored from the right edge. For idx 0, idx_p
     * is 0.5 and width_p is 0.125, so nature spans 0.125–0.375 and human 0.625–0.875. For idx 200
     * both span 0.25–0.75, and for idx -200 every guide collapses to an edge.
     */
    private void setConnectednessVis( int connectedness_idx ){
        float idx_p = (200+connectedness_idx)/ 400f;
        float ref_p = 0.25f;
        float width_p = ref_p*idx_p;
        float _width_p = 2f*width_p;
        float nature_l_p = width_p;
        float nature_r_p= nature_l_p + _width_p;
        float human_r_p = 1f - width_p;
        float human_l_p = human_r_p - _width_p;

        // Exact equality holds only when (200 + idx) / 400 is exactly 1, as with idx 200. Both
        // icons then turn green with no rotation, and the back icons keep whatever rotation they
        // had.
        if(idx_p==1f) {
            ImageView ivNatureIcon = root.findViewById(R.id.ivNatureIcon);
            ivNatureIcon.setImageResource(R.drawable.ic_green);
            ivNatureIcon.setRotation(0f);
            ivNatureIcon.bringToFront();
            ImageView ivHumanIcon = root.findViewById(R.id.ivHumanIcon);
            ivHumanIcon.setImageResource(R.drawable.ic_green);
            ivHumanIcon.setRotation(0f);
            ivHumanIcon.bringToFront();
        } else {
            ImageView ivNatureIcon = root.findViewById(R.id.ivNatureIcon);
            ImageView ivNatureIconBack = root.findViewById(R.id.ivNatureIconBack);
            ivNatureIcon.setImageResource(R.drawable.ic_blue);
            // idx -100 gives idx_p 0.25 and turns the icons 180 degrees; idx 0 turns them a full
            // 360.
            ivNatureIcon.setRotation(720f*idx_p);
            ivNatureIconBack.setRotation(720f*idx_p);
            ivNatureIcon.bringToFront();
            ImageView ivHumanIcon = root.findViewById(R.id.ivHumanIcon);
            ImageView ivHumanIconBack = root.findViewById(R.id.ivHumanIconBack);
            ivHumanIcon.setImageResource(R.drawable.ic_yellow);
            ivHumanIcon.setRotation(720f*idx_p);
            ivHumanIconBack.setRotation(720f*idx_p);
            ivHumanIcon.bringToFront();

        }

        // Each guideline's guidePercent is rewritten and its params are set back, so the
        // ConstraintLayout lays out again with the new band edges.
        Guideline glNatureLeftGuideline = root.findViewById(R.id.glNatureLeftGuideline);
        ConstraintLayout.LayoutParams layoutParamsNL = (ConstraintLayout.LayoutParams) glNatureLeftGuideline.getLayoutParams();
        layoutParamsNL.guidePercent = nature_l_p;
        glNatureLeftGuideline.setLayoutParams(layoutParamsNL);

        Guideline glNatureRightGuideline = root.findViewById(R.id.glNatureRightGuideline);
        ConstraintLayout.LayoutParams layoutParamsNR = (ConstraintLayout.LayoutParams) glNatureRightGuideline.getLayoutParams();
        layoutParamsNR.guidePercent = nature_r_p;
        glNatureRightGuideline.setLayoutParams(layoutParamsNR);

        Guideline glHumanLeftGuideline = root.findViewById(R.id.glHumanLeftGuideline);
        ConstraintLayout.LayoutParams layoutParamsHL = (ConstraintLayout.LayoutParams) glHumanLeftGuideline.getLayoutParams();
        layoutParamsHL.guidePercent = human_l_p;
        glHumanLeftGuideline.setLayoutParams(layoutParamsHL);

        Guideline glHumanRightGuideline = root.findViewById(R.id.glHumanRightGuideline);
        ConstraintLayout.LayoutParams layoutParamsHR = (ConstraintLayout.LayoutParams) glHumanRightGuideline.getLayoutParams();
        layoutParamsHR.guidePercent = human_r_p;
        glHumanRightGuideline.setLayoutParams(layoutParamsHR);
    }

    private void showInfoDialog( int _title, int _message){
        new AlertDialog.Builder(getContext(), R.style.InfoDialogTheme)
                .setTitle(_title)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                })
                .setMessage(_message)
                .setIcon(R.drawable.ic_logo)
                .show();
    }

    private int showConnectednessList() {
        recyclerView = root.findViewById(R.id.connectedness_list_view);
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // On every scroll the icons are redrawn from the stored index of the first visible entry.
        // Entries are newest first, so scrolling down shows the index as it stood after older
        // entries.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int pos = getCurrentItem();
                setConnectednessVis(appState.connectednessList.Items.get(pos).getConnectednessIdx());
            }
        });

        // The adapter receives the Items list itself, the same one the scroll listener reads by
        // position.
        mAdapter = new ConnectednessListAdapter(appState.connectednessList.Items);
        recyclerView.setAdapter(mAdapter);

        return appState.connectednessList.Items.size();
    }

    /**
     * Returns the first visible adapter position, or 0 if the layout manager cast or the lookup
     * throws.
     */
    private int getCurrentItem() {
        int result = 0;
        try{
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            result = layoutManager.findFirstVisibleItemPosition();
        } catch
        (Exception ignored) {}
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads the history and rebinds every row; the icons are not redrawn here.
        appState.LoadConnectednessList();
        mAdapter.updateList(appState.connectednessList.Items);
    }

}
