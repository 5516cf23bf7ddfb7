/*
 * Reads the width and height in pixels from the given context's current display metrics, so both
 * change with orientation.
 */
package com.renvafen.utils;

import android.content.Context;

/** Screen size in pixels. */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
