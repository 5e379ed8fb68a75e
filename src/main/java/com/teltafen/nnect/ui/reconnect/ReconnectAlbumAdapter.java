/*
 * Binds each reconnect item to a card row showing its image, a title and its creation date, and
 * opens the reconnect screen for that item when the image is tapped. onCreateViewHolder captures
 * the parent's context, which the fallback title and the click handlers later rely on, so rows
 * must be created before they are bound. updateAlbum swaps in a new list and redraws every row.
 */
package com.teltafen.nnect.ui.reconnect;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teltafen.nnect.R;

import java.text.DateFormat;
import java.util.ArrayList;

public class ReconnectAlbumAdapter extends RecyclerView.Adapter<ReconnectAlbumAdapter.AlbumViewHolder> {

    /**
     * Held by reference, not copied, so this is the same list object the caller passed in.
     */
    private ArrayList<ReconnectItem> reconnectAlbum;
    private Context context;

    public ReconnectAlbumAdapter(ArrayList<ReconnectItem> reconnectAlbum) {
        this.reconnectAlbum = reconnectAlbum;
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        private SimpleDraweeView dvAlbumImage;
        private TextView tvTitle;
        private TextView tvDate;

        private AlbumViewHolder(View v) {
            super(v);
            dvAlbumImage = v.findViewById(R.id.dvAlbumImage);
            tvTitle = v.findViewById(R.id.tvTitle);
            tvDate = v.findViewById(R.id.tvDate);
        }
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Saved here because onBindViewHolder's fallback title and setOnClick's intents both use
        // it.
        context = viewGroup.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.reconnect_item, viewGroup, false);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        ReconnectItem curItem = reconnectAlbum.get(position);
        Uri curUri = curItem.getFileUri();
        holder.dvAlbumImage.setImageURI(curUri);
        setOnClick(holder.dvAlbumImage, position);
        // Title picks the item's own text if non-empty, else its default text, else the app
        // string; e.g. text "" with default null shows the string resource.
        if (curItem.getText() == null || curItem.getText().isEmpty()) {
            if (curItem.getDefaultText() != null) {
                holder.tvTitle.setText(curItem.getDefaultText());
            } else {
                holder.tvTitle.setText(context.getResources().getString(R.string.default_reconnect_text));
            }
        } else {
            holder.tvTitle.setText(curItem.getText());
        }
        
        // Formats with the default date style of the device's default locale.
        DateFormat df = DateFormat.getDateInstance();
        String CreationDate = df.format(curItem.getDate());

        holder.tvDate.setText(CreationDate);
    }

    /**
     * The position is captured at bind time and sent as the riNum extra, so the reconnect screen
     * receives a list index, not the item id.
     */
    private void setOnClick(final View v, final int num) {
        v.setOnClickListener(view -> {
            Intent intent = new Intent(context, ReconnectActivity.class);
            intent.putExtra("riNum", num);
            context.startActivity(intent);
        });
    }

    public void updateAlbum(ArrayList<ReconnectItem> reconnectAlbum) {
        this.reconnectAlbum = reconnectAlbum;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return reconnectAlbum.size();
    }
}
