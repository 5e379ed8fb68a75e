/*
 * Binds connectedness entries to RecyclerView rows. Each row shows the date, a title made of the
 * entry type's label plus its text, and an image whose click action depends on the entry kind.
 * Photos open the reconnect sharing screen for their photo UUID. Quotes and exercises open a
 * dialog that reuses the quote or exercise layout, with the date as its title. The adapter holds
 * the caller's list by reference, and updateList swaps it and rebinds every row.
 */
package com.teltafen.nnect.ui.connectedness;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.exercise.TextViewWithImages;
import com.teltafen.nnect.ui.quote.QuoteFragment;
import com.teltafen.nnect.ui.reconnect.ShareReconnectActivity;
import com.teltafen.nnect.ui.settings.GlobalState;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.UUID;

public class ConnectednessListAdapter extends RecyclerView.Adapter<ConnectednessListAdapter.AlbumViewHolder> {

    private ArrayList<ConnectednessItem> connectednessList;
    /**
     * Taken from the parent in onCreateViewHolder and used by binding and the click handlers, so
     * binding must follow holder creation, as RecyclerView ensures.
     */
    private Context context;

    private GlobalState appState;

    public ConnectednessListAdapter(ArrayList<ConnectednessItem> _cList) {
        this.connectednessList = _cList;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        context = viewGroup.getContext();
        appState = (GlobalState) context.getApplicationContext();
        // The reconnect album is reloaded each time a row holder is created, before any row is
        // bound.
        appState.LoadReconnectAlbum();
        View v = LayoutInflater.from(context).inflate(R.layout.connectedness_item, viewGroup, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder albumViewHolder, int i) {
        final ConnectednessItem connectednessItem = connectednessList.get(i);
        // kType indexes the connectedness_text_arr string array, so each type needs a matching
        // entry there; the trailing space separates the label from the entry text.
        String title = context.getResources().getStringArray(R.array.connectedness_text_arr)[connectednessItem.getType()]+" ";
        // Formatted in the device's default locale; the same string titles the quote and exercise
        // dialogs.
        String date = DateFormat.getDateInstance().format(connectednessItem.getDate());
        albumViewHolder.tvDate.setText(date);
        if(connectednessItem instanceof PhotoItem) {
            PhotoItem pItem = (PhotoItem) connectednessItem;
            setOnClickReconnect(albumViewHolder.dvConnectednessItem, pItem.getPhotoUuid(), date );
            // Empty text falls back to the photo's default text, and then to the
            // default_reconnect_text string.
            if (pItem.getText().isEmpty()){
                if (pItem.getDefaultText()!=null) title += pItem.getDefaultText();
                else title += context.getResources().getString(R.string.default_reconnect_text);
            } else title += pItem.getText();
            // The image is loaded from the photo's file path through the Fresco drawee view.
            albumViewHolder.dvConnectednessItem.setImageURI(pItem.getFilePath());
        } else if( connectednessItem instanceof QuoteItem) {
            // Quotes and exercises show a fixed background image in place of a photo.
            albumViewHolder.dvConnectednessItem.setActualImageResource(R.drawable.background_ocean_cut);
            QuoteItem qItem = (QuoteItem) connectednessItem;
            setOnClickQuote(albumViewHolder.dvConnectednessItem,
                    qItem.getQuote(), qItem.getAuthor(), date);
            title += qItem.getQuote();
        } else if(connectednessItem instanceof ExerciseItem) {
            albumViewHolder.dvConnectednessItem.setActualImageResource(R.drawable.background_field_cut);
            ExerciseItem eItem = (ExerciseItem) connectednessItem;
            setOnClickExercise(albumViewHolder.dvConnectednessItem,
                    eItem.getTitle(), eItem.getExercise(), date);
            title += eItem.getTitle();
        }

        albumViewHolder.tvTitle.setText(title);
    }

    private void setOnClickReconnect(final View v, final UUID riUuid , String dat_tit ) {
        v.setOnClickListener(v1 -> {
            // The photo UUID travels as a string extra named riUuid.
            Intent intent = new Intent(context, ShareReconnectActivity.class);
            intent.putExtra("riUuid", riUuid.toString());
            context.startActivity(intent);
        });
    }

    private void setOnClickQuote(final View v, final String quote, final String author, String dat_tit ) {
        v.setOnClickListener(v1 -> {

            // Built fresh on each click from the fragment_quote layout, so the dialog shows the
            // same views as the quote screen.
            AlertDialog.Builder alert_builder = new AlertDialog.Builder(context, R.style.ConnectednessDialog);
            LayoutInflater factory = LayoutInflater.from(context);
            View dialogView = factory.inflate(R.layout.fragment_quote, null);

            TextView tvQuote = dialogView.findViewById(R.id.text_quote);
            tvQuote.setText(quote);
            TextView tvAuthor = dialogView.findViewById(R.id.text_author);
            tvAuthor.setText(author);

            alert_builder.setView(dialogView);

            ConstraintLayout clMain = dialogView.findViewById(R.id.clMain);
            // setPadding takes pixels, so this is 20 px at the top whatever the screen density.
            clMain.setPadding(0,20,0,0);

            ImageButton btnShare = dialogView.findViewById(R.id.btnShare);
            // The share button reuses QuoteFragment's click handling with this entry's quote and
            // author.
            QuoteFragment.setOnClick( btnShare, quote, author, context);

            alert_builder.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
            });

            alert_builder.setIcon(R.drawable.ic_quote_green);
            alert_builder.setTitle(dat_tit);
            alert_builder.show();
        });

    }

    private void setOnClickExercise(final View v, final String title, final SpannableString exercise, String dat_tit ) {
        v.setOnClickListener(v1 -> {

            AlertDialog.Builder alert_builder = new AlertDialog.Builder(context, R.style.ConnectednessDialog);
            LayoutInflater factory = LayoutInflater.from(context);
            // Reuses the fragment_exercise layout; the card elevation, the info button and the
            // paddings are changed for the dialog.
            View dialogView = factory.inflate(R.layout.fragment_exercise, null);

            CardView cvExercise = dialogView.findViewById(R.id.cvExercise);
            cvExercise.setCardElevation(0);

            TextView tvTitle = dialogView.findViewById(R.id.tvExerciseTitle);
            tvTitle.setText(title);
            TextViewWithImages tvExercise = dialogView.findViewById(R.id.tvExerciseText);
            // BufferType.SPANNABLE keeps the exercise's spans when the text is set.
            tvExercise.setText(exercise, TextView.BufferType.SPANNABLE);

            ImageButton btnInfo = dialogView.findViewById(R.id.btnInfo);
            btnInfo.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams params = btnInfo.getLayoutParams();
            params.width = 0;
            btnInfo.setLayoutParams(params);

            alert_builder.setView(dialogView);

            ConstraintLayout clMain = dialogView.findViewById(R.id.clMain);
            clMain.setPadding( clMain.getPaddingLeft(), clMain.getPaddingTop(), clMain.getPaddingRight(),0 );

            ScrollView svExercise = dialogView.findViewById(R.id.svExercise);
            svExercise.setPadding(20,20,20,20);

            alert_builder.setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
            });

            alert_builder.setIcon(R.drawable.ic_leaf);
            alert_builder.setTitle(dat_tit);
            alert_builder.show();
        });

    }

    /**
     * Replaces the reference and rebinds every row, with no per-item change information.
     */
    public void updateList(ArrayList<ConnectednessItem> _connectednessList) {
        this.connectednessList = _connectednessList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return connectednessList.size();
    }

    /**
     * Caches the image, title and date views of one row, so binding skips repeated findViewById
     * calls.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView dvConnectednessItem;
        private TextView tvTitle;
        private TextView tvDate;

        private AlbumViewHolder(View v) {
            super(v);
            dvConnectednessItem = v.findViewById(R.id.dvConnectednessItem);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvDate = v.findViewById(R.id.tvDate);
        }
    }



}
