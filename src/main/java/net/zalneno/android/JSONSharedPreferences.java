package net.zalneno.android;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stores a JSONArray as its JSON text under a preferences key.
 */
public class JSONSharedPreferences {

    /**
     * An empty array when nothing is stored under key.
     */
    public static JSONArray loadJSONArray(SharedPreferences prefs, String key) throws JSONException {
        return new JSONArray(prefs.getString(key, "[]"));
    }

    public static void saveJSONArray(SharedPreferences prefs, String key, JSONArray array) {
        prefs.edit().putString(key, array.toString()).apply();
    }
}
