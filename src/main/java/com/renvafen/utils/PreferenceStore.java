/*
 * Wraps one private SharedPreferences file opened by name. Getters supply fixed defaults, and
 * every write or removal uses its own editor and apply().
 */
package com.renvafen.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** A named SharedPreferences file; every put is written at once. */
public class PreferenceStore {
    private final SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key) {
        // Null when the key is absent; getBoolean and getInt without a default give false and 0.
        return preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void put(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right afterwards sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clear() {
        // Removes every key in this named file only.
        preferences.edit().clear().apply();
    }
}
