package com.renvafen.utils;

import android.util.Log;

/** The app's log: messages at or above {@link #level} go to logcat under one tag. */
public final class LogUtil {
    private static final String TAG = "BaiMi";
    /** The lowest priority written: 0 writes everything, Log.ERROR only errors. */
    public static int level = Log.INFO;

    private LogUtil() {
    }

    public static void d(String msg) {
        if (level <= Log.DEBUG) Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (level <= Log.INFO) Log.i(TAG, String.valueOf(msg));
    }

    public static void log(String msg) {
        i(msg);
    }

    public static void e(String msg) {
        if (level <= Log.ERROR) Log.e(TAG, String.valueOf(msg));
    }
}
