/*
 * Describes one album entry: a fixed id and image Uri, a creation time stamped at construction,
 * and a user text and default text that only code in the same package can set.
 */
package com.teltafen.nnect.ui.reconnect;

import android.net.Uri;

import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ReconnectItem {

    private UUID id;
    private Uri filePath;
    private Date date;
    private String text;
    private String defaultText;

    public ReconnectItem(UUID id, Uri filePath){
        this.id = id;
        this.filePath = filePath;
        // The date is the time this object was built, not the time the picture was taken.
        this.date = Calendar.getInstance().getTime();
    }

    public UUID getId() {
        return id;
    }

    public Uri getFileUri() {
        return filePath;
    }

    public Date getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    void setText(String text) {
        this.text = text;
    }

    public String getDefaultText() {
        return defaultText;
    }

    void setDefaultText(String defaultText) {
        this.defaultText = defaultText;
    }
}
