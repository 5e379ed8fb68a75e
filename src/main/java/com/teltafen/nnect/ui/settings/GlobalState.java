/*
 * Holds the app-wide state of one process: two models, ConnectednessList and ReconnectAlbum, in
 * public fields, plus scalar settings, all kept in the private SharedPreferences file
 * "reconnectPrefs". Each model is written with Gson as one JSON string under its own key and read
 * back by the matching Load method, which builds a new empty object when the key is absent. Uri
 * values are stored as plain strings by the nested serializer and deserializer. Each list item
 * carries a "childType" tag so its subclass survives a round trip, and every getter or setter
 * reads or writes one key directly, with no caching.
 */
package com.teltafen.nnect.ui.settings;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory;
import com.teltafen.nnect.ui.connectedness.ConnectednessItem;
import com.teltafen.nnect.ui.connectedness.ConnectednessList;
import com.teltafen.nnect.ui.connectedness.ExerciseItem;
import com.teltafen.nnect.ui.connectedness.PhotoItem;
import com.teltafen.nnect.ui.connectedness.QuoteItem;
import com.teltafen.nnect.ui.reconnect.ReconnectAlbum;

import java.lang.reflect.Type;
import java.util.UUID;

public class GlobalState extends Application {

    public static final int kTypeQuote = 0;
    public static final int kTypeExercise = 1;
    public static final int kTypePhoto = 2;
    public static final int kTypeText = 3;
    public static final int kTypeMissedDay = 4;

    public static final int kConIdxMin = -200;
    public static final int kConIdxMax = 200;

    /**
     * Holds five values, one per type code 0 to 4 of the kType constants above.
     */
    public static final int kConnectednessScore[] = {3, 15, 10, 10, -5};

    /**
     * Both model fields stay null until their Load method runs; a Save method serializes whatever
     * the field holds at that moment, so a load has to come first.
     */
    public ConnectednessList connectednessList;
    public ReconnectAlbum reconnectAlbum;

    public void SaveReconnectAlbum() {
        // This Gson only writes, so only the serializer is needed; it turns each Uri in the album
        // into a single JSON string.
        final Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriSerializer()).create();
        final String albumAsString = gson.toJson(reconnectAlbum);
        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPref.edit();
        edits.putString("ReconnectAlbum", albumAsString);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a Load later in the same process already sees the new string.
        edits.apply();

    }

    public void LoadReconnectAlbum() {
        final Gson gson = new GsonBuilder().registerTypeAdapter(Uri.class, new UriDeserializer()).create();

        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);

        // A missing key means nothing was ever saved, and the field gets a fresh empty album
        // instead of staying null.
        if (sharedPref.contains("ReconnectAlbum")) {
            String conAsString = sharedPref.getString("ReconnectAlbum", "");
            reconnectAlbum = gson.fromJson(conAsString, ReconnectAlbum.class);
        } else {
            reconnectAlbum = new ReconnectAlbum();
        }

    }

    public void SaveConnectednessList() {
        // true selects the writing Gson from getGson, which has the Uri serializer and the subtype
        // factory.
        final Gson gson = getGson(true);
        final String connectednessAsString = gson.toJson(connectednessList);
        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPref.edit();
        edits.putString("ConnectednessList", connectednessAsString);
        edits.apply();

    }

    public void LoadConnectednessList() {
        final Gson gson = getGson(false);

        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);

        if (sharedPref.contains("ConnectednessList")) {
            String conAsString = sharedPref.getString("ConnectednessList", "");
            // The stored "childType" tag of each item tells Gson which subclass to build, so
            // elements come back as QuoteItem, ExerciseItem or PhotoItem rather than the base
            // type.
            connectednessList = gson.fromJson(conAsString, ConnectednessList.class);
        } else {
            connectednessList = new ConnectednessList();
        }
    }

    /**
     * Builds a Gson for one direction: saving registers only the Uri serializer, loading only the
     * deserializer, and both get the subtype factory. For example, a QuoteItem is written with
     * "childType": "QuoteItem", since registerSubtype(Class) labels a subtype with its simple
     * class name, and on reading that label selects QuoteItem again.
     */
    private Gson getGson(boolean save) {

        // Only these three subclasses are registered; a new ConnectednessItem subclass must be
        // added here, or Gson cannot write or read it as part of the list.
        final RuntimeTypeAdapterFactory<ConnectednessItem> adapter =
                RuntimeTypeAdapterFactory.of(ConnectednessItem.class, "childType")
                        .registerSubtype(QuoteItem.class)
                        .registerSubtype(ExerciseItem.class)
                        .registerSubtype(PhotoItem.class);

        GsonBuilder builder = new GsonBuilder();
        if (save)
            builder = builder.registerTypeAdapter(Uri.class, new UriSerializer());
        else
            builder = builder.registerTypeAdapter(Uri.class, new UriDeserializer());

        builder = builder.registerTypeAdapterFactory(adapter);
        return builder.create();
    }

    static class UriDeserializer implements JsonDeserializer<Uri> {
        @Override
        public Uri deserialize(final JsonElement src, final Type srcType, final JsonDeserializationContext context) throws JsonParseException {
            // Rebuilds the Uri from the string that UriSerializer wrote with toString().
            return Uri.parse(src.getAsString());
        }
    }

    static class UriSerializer implements JsonSerializer<Uri> {
        @Override
        public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString());
        }
    }

    public UUID getNewItemId() {
        // Each call returns a fresh random UUID; nothing is stored here.
        return UUID.randomUUID();
    }

    public int getQuoteOfTheDayNumber() {
        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        // Returns 0 until setQuoteOfTheDayNumber has stored a value.
        return sharedPref.getInt("QuoteOfTheDayNumber", 0);
    }

    public void setQuoteOfTheDayNumber(int newQuote) {

        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPref.edit();
        edits.putInt("QuoteOfTheDayNumber", newQuote);
        edits.apply();

    }

    public int getExerciseOfTheWeekNumber() {
        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        // The key is "ExerciseNumber", not the method's name; returns 0 until first set.
        return sharedPref.getInt("ExerciseNumber", 0);
    }

    public void setExerciseOfTheWeekNumber(int newExercise) {

        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPref.edit();
        edits.putInt("ExerciseNumber", newExercise);
        edits.apply();

    }

    public boolean getEnableQuoteNotification() {
        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        // These boolean settings read true when never written. The switches in SettingsFragment
        // use the same keys in the same file, so toggling one there changes what the getter
        // returns.
        return sharedPref.getBoolean("EnableQuoteNotification", true);
    }

    public void setEnableQuoteNotification(boolean newSetting) {

        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPref.edit();
        edits.putBoolean("EnableQuoteNotification", newSetting);
        edits.apply();

    }

    public boolean getEnableExerciseNotification() {
        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        return sharedPref.getBoolean("EnableExerciseNotification", true);
    }

    public void setEnableExerciseNotification(boolean newSetting) {

        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPref.edit();
        edits.putBoolean("EnableExerciseNotification", newSetting);
        edits.apply();

    }

    public boolean getTakePic() {
        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        return sharedPref.getBoolean("TakePic", true);
    }

    public void setTakePic(boolean newSetting) {

        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPref.edit();
        edits.putBoolean("TakePic", newSetting);
        edits.apply();

    }

    public boolean getEnableFirebase() {
        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        return sharedPref.getBoolean("EnableFirebase", true);
    }

    public void setEnableFirebase(boolean newSetting) {

        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPref.edit();
        edits.putBoolean("EnableFirebase", newSetting);
        edits.apply();

    }

    public boolean getEnableAdMob() {
        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        // Set to false by the billing listener in SettingsFragment after a purchase is
        // acknowledged; while true, the billing entry on the settings screen stays visible.
        return sharedPref.getBoolean("EnableAdMob", true);
    }

    public void setEnableAdMob(boolean newSetting) {

        SharedPreferences sharedPref = getSharedPreferences("reconnectPrefs", MODE_PRIVATE);
        SharedPreferences.Editor edits = sharedPref.edit();
        edits.putBoolean("EnableAdMob", newSetting);
        edits.apply();

    }


}
