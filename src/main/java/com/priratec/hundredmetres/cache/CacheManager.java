package com.priratec.hundredmetres.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.priratec.hundredmetres.BaiMiApplication;

/**
 * Cached JSON per key, kept in the app's private preferences so it outlives the process.
 */
public class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        return BaiMiApplication.Companion.getInstance()
                .getSharedPreferences("baimi_result_cache", Context.MODE_PRIVATE);
    }

    /** "" when nothing is stored under key. */
    public String get(String key) {
        return preferences().getString(key, "");
    }

    public void put(String key, String json) {
        preferences().edit().putString(key, json).apply();
    }
}
