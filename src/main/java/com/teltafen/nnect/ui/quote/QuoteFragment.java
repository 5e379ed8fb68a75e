/*
 * Shows the quote of the day chosen by the app-wide quote number, adds it to the connectedness
 * list once per new number, wires a share button and, when enabled, loads a native ad. Quotes are
 * kept as JSON strings in a string-array resource. extractJson splits one into quote and author,
 * and ReconnectActivity also uses it to turn a matched quote into suggestion text. Analytics
 * events are logged only when GlobalState enables Firebase, and the ad loads only when AdMob is
 * enabled.
 */
package com.teltafen.nnect.ui.quote;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.teltafen.nnect.R;
import com.teltafen.nnect.ui.connectedness.QuoteItem;
import com.teltafen.nnect.ui.settings.GlobalState;

import org.json.JSONObject;

public class QuoteFragment extends Fragment {

    private AdLoader adLoader;

    public QuoteFragment() {
        // Required empty public constructor
    }

    /**
     * Each tap first logs a "share" analytics event when enabled, then opens the system chooser
     * with a plain-text message. The quote, author and context are captured when the listener is
     * attached, so later changes to the shown text do not reach the message.
     */
    public static void setOnClick(ImageButton b, final String quote_of_the_day, final String author, final Context mContext) {
        b.setOnClickListener(view -> {

            // Init firebase analytics
            if (((GlobalState) mContext.getApplicationContext()).getEnableFirebase()) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

                Bundle bundle = new Bundle();
                bundle.putString("quote", "share");
                mFirebaseAnalytics.logEvent("quote", bundle);
            }

            // Share quote
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "reconnect"); // Mail App
            // The body is the quote, a new line, the author, a blank line, then the
            // share_dw_reconnect string, e.g. "Be kind\nAnon\n\n" followed by that text.
            sendIntent.putExtra(Intent.EXTRA_TEXT, quote_of_the_day + "\n" + author + "\n\n" + mContext.getResources().getString(R.string.share_dw_reconnect)); // Message App
            mContext.startActivity(Intent.createChooser(sendIntent, "Share via"));
        });
    }


    /**
     * Returns a two-element array {quote, author}. A parse failure or a missing key is only
     * printed, and any field read before the failure keeps its value. A record without "author"
     * gives {quote, null}, and an unparseable one gives {null, null}, so callers must accept null
     * entries.
     */
    public static String[] extractJson(String p_quote_author) {
        String quote = null;
        String author = null;

        try {
            JSONObject obj = new JSONObject(p_quote_author);

            quote = obj.getString("quote");
            author = obj.getString("author");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new String[]{quote, author};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Context mContext = getActivity();

        View rootView = inflater.inflate(R.layout.fragment_quote, container, false);

        // Init global state var
        GlobalState appState = ((GlobalState) mContext.getApplicationContext());

        // Init firebase analytics
        if (appState.getEnableFirebase()) {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            Bundle bundle = new Bundle();
            bundle.putString("quote", "quote");
            mFirebaseAnalytics.logEvent("quote", bundle);
        }

        // Get daily quote
        int qod_number = appState.getQuoteOfTheDayNumber();
        // The quote number indexes this array directly, so GlobalState must keep it between 0 and
        // length - 1.
        String[] quoteBooks = getResources().getStringArray(R.array.quotes_of_the_day);
        String[] quote_author = extractJson(quoteBooks[qod_number]);
        String quote_of_the_day = quote_author[0];
        String author = quote_author[1];

        TextView txtQoD = rootView.findViewById(R.id.text_quote);
        txtQoD.setText(quote_of_the_day);
        TextView txtAuthor = rootView.findViewById(R.id.text_author);
        txtAuthor.setText(author);

        // Store quote item to connectednessList
        appState.LoadConnectednessList();
        // The stored number records which quote was last added, so the item is appended only when
        // the day's number differs. With 5 stored and today's 7, the item is added and 7 is saved.
        // Opening the fragment again that day finds 7 == 7 and adds nothing.
        if (appState.connectednessList.getConnectednessQuoteNumber() != appState.getQuoteOfTheDayNumber()) {
            appState.connectednessList.setConnectednessQuoteNumber(appState.getQuoteOfTheDayNumber());

            QuoteItem item = new QuoteItem(appState.getNewItemId(), quote_of_the_day, author);
            appState.connectednessList.addItem(item);
            appState.SaveConnectednessList();
        }

        // Share button
        setOnClick(rootView.findViewById(R.id.btnShare), quote_of_the_day, author, mContext);

        // show ads
        if (appState.getEnableAdMob()) {
            // Video ads start muted, and the options are set before loadAd so they apply to this
            // request.
            NativeExpressAdView adView = rootView.findViewById(R.id.adViewNative);
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();
            adView.setVideoOptions(videoOptions);

            // Video controller of the ad view, used to log video events
            VideoController mVideoController = adView.getVideoController();
            mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    Log.d("recTest", "Video playback is finished.");
                    super.onVideoEnd();
                }
            });

            AdRequest adRequest = new AdRequest.Builder().build();

            // Set an AdListener for the AdView to log whether the loaded ad has video content.
            AdListener adListener = new AdListener() {

                // The controller captured from the ad view reports whether the loaded ad carries
                // video, and that result is only logged.
                @Override
                public void onAdLoaded() {
                    if (mVideoController.hasVideoContent()) {
                        Log.d("recTest", "Received an ad that contains a video asset.");
                    } else {
                        Log.d("recTest", "Received an ad that does not contain a video asset.");
                    }
                }
            };

            // Apply the AdListener to the AdView.
            adView.setAdListener(adListener);

            // The options, callbacks and listener are all attached before the request is sent.
            adView.loadAd(adRequest);
        }

        return rootView;
    }
}
