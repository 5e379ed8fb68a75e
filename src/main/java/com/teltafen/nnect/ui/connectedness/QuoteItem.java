/*
 * History entry for a viewed quote. It keeps the text and author for the adapter's row title and
 * quote dialog, and is tagged kTypeQuote for scoring and labels.
 */
package com.teltafen.nnect.ui.connectedness;

import com.teltafen.nnect.ui.settings.GlobalState;

import java.util.UUID;

public class QuoteItem extends ConnectednessItem {
    private String quote;
    private String author;

    public QuoteItem(UUID id, String _quote, String _author) {
        super(id);
        quote = _quote;
        author = _author;

        kType = GlobalState.kTypeQuote;
    }

    public String getQuote(){ return quote;}
    public String getAuthor(){ return author; }
}
