/*
 * Keeps the search keywords as one JSON array string under a single preferences key. Every call
 * reads and parses that string afresh; saving appends and writes the whole array back, and
 * clearing removes the key.
 */
package com.priratec.hundredmetres.widget;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The search keywords the user entered, oldest first, kept in the app's preferences. A keyword
 * searched again is stored again; screens drop the repeats when they show the list.
 */
public class SearchHistoryStore {
    private static final String KEY = "search_history";
    private static SearchHistoryStore instance;

    private final SharedPreferences preferences;

    private SearchHistoryStore(Context context) {
        // The application context is kept, so the shared instance holds no reference to the
        // activity that first asked for it.
        preferences = context.getApplicationContext().getSharedPreferences("search_history", Context.MODE_PRIVATE);
    }

    public static synchronized SearchHistoryStore getInstance(Context context) {
        if (instance == null) {
            instance = new SearchHistoryStore(context);
        }
        return instance;
    }

    public void saveSearchHistory(String keyword) {
        JSONArray history = read();
        history.put(keyword);
        preferences.edit().putString(KEY, history.toString()).apply();
    }

    public String[] getSearchHistory() {
        JSONArray history = read();
        String[] keywords = new String[history.length()];
        for (int i = 0; i < keywords.length; i++) {
            keywords[i] = history.optString(i);
        }
        return keywords;
    }

    public void clearSearchHistory() {
        preferences.edit().remove(KEY).apply();
    }

    private JSONArray read() {
        try {
            // A missing key reads as an empty array, and a stored string that is not a JSON array
            // also yields an empty list instead of an error.
            return new JSONArray(preferences.getString(KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}
