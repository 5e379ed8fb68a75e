/*
 * Shows the saved reconnect album as a vertical list, with buttons that open the camera screen
 * either to take a new picture or to import one, and an info dialog. On view creation the album is
 * loaded through the shared application state, the adapter is built over its item list, and, when
 * analytics are enabled, the item count is logged. onResume reloads the album and hands the list
 * to the adapter again, so items added or changed on other screens appear on return.
 */
package com.teltafen.nnect.ui.reconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.settings.GlobalState;

public class ReconnectFragment extends Fragment {

    private ReconnectAlbumAdapter mAdapter;
    private GlobalState appState;
    private View root;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_reconnect, container, false);

        // Casts the application context, so the app's Application class must be GlobalState or
        // this throws ClassCastException.
        appState = (GlobalState) getActivity().getApplicationContext();

        ExtendedFloatingActionButton fabAdd = root.findViewById(R.id.fabAdd);
        fabAdd.setOnClickListener(view -> {
            // Only the take-picture path sets the shared takePic flag; the import path passes just
            // the intent extras and leaves the flag as it was.
            appState.setTakePic(true);
            final Intent intent = new Intent(getActivity(), CameraActivity.class);
            intent.putExtra("takePic", true);
            intent.putExtra("importPic", false);
            startActivity(intent);
        });

        FloatingActionButton fabImport = root.findViewById(R.id.fabImport);
        fabImport.setOnClickListener(view -> {
            final Intent intent = new Intent(getActivity(), CameraActivity.class);
            intent.putExtra("takePic", false);
            intent.putExtra("importPic", true);
            startActivity(intent);
        });

        // The count is taken right after loading, so it reflects the album as it stood when the
        // view was created.
        final int reconnect_num = showReconnectAlbum();
        if (appState.getEnableFirebase()) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
            Bundle bundle = new Bundle();
            // The same count is logged twice, once as a string and once as an int, under separate
            // keys.
            bundle.putString("num_items", Integer.toString(reconnect_num));
            bundle.putInt("num_items_int", reconnect_num);
            mFirebaseAnalytics.logEvent("reconnect", bundle);
        }

        ImageButton ibInfo = root.findViewById(R.id.fabInfo);
        ibInfo.setOnClickListener(view -> showDialog());

        return root;
    }

    private int showReconnectAlbum() {
        // loadReconnectAlbum
        appState.LoadReconnectAlbum();

        // Show the album
        RecyclerView rv;
        rv = root.findViewById(R.id.album_view);
        // A fixed size lets RecyclerView skip re-measuring the list view itself when items change.
        rv.setHasFixedSize(true);

        // use a linear layout manager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);

        // The adapter gets the list object owned by the app state; onResume passes it again after
        // each reload.
        mAdapter = new ReconnectAlbumAdapter(appState.reconnectAlbum.Items);
        rv.setAdapter(mAdapter);

        return appState.reconnectAlbum.Items.size();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is assigned in onCreateView, which runs before onResume, so it is set by the
        // time this line runs.
        appState.LoadReconnectAlbum();
        mAdapter.updateAlbum(appState.reconnectAlbum.Items);
    }

    private void showDialog() {
        // The positive button closes the dialog and does nothing else.
        new AlertDialog.Builder(getContext(), R.style.InfoDialogTheme)
                .setTitle(R.string.title_camera_long)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {})
                .setMessage(R.string.info_reconnect_text)
                .setIcon(R.drawable.ic_logo)
                .show();
    }
}
