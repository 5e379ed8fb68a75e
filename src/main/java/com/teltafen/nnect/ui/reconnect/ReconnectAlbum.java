/*
 * Keeps an ordered list of reconnect items; deleteItem returns false, removing nothing, when the
 * index is at or past the size.
 */
package com.teltafen.nnect.ui.reconnect;

import java.util.ArrayList;

public class ReconnectAlbum {
    public ArrayList<ReconnectItem> Items = new ArrayList();

    public boolean deleteItem(int itemNum) {
        if (itemNum < Items.size()) {
            Items.remove(itemNum);
            return true;
        } else {
            return false;
        }
    }
}
