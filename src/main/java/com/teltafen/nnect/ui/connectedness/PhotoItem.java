package com.teltafen.nnect.ui.connectedness;

import android.net.Uri;

import com.teltafen.nnect.ui.settings.GlobalState;

import java.util.UUID;

/**
 * A photo entry. It shows the album photo it was made for and opens that photo's share screen.
 */
public class PhotoItem extends ConnectednessItem {
    private UUID photoUuid;
    private Uri filePath;
    private String text;
    private String defaultText;

    public PhotoItem(UUID id, UUID _photoUuid, Uri _filePath) {
        super(id);
        photoUuid = _photoUuid;
        filePath = _filePath;
        // A new photo has no text yet; the list tests the text with isEmpty.
        text = "";

        kType = GlobalState.kTypePhoto;
    }

    public UUID getPhotoUuid(){ return photoUuid;}
    public Uri getFilePath(){ return filePath;}
    public String getText(){ return text;}
    public void setText(String _text){ text = _text;}
    public String getDefaultText(){ return defaultText;}
    public void setDefaultText(String _defaultText){ defaultText = _defaultText;}
}
