package com.renvafen.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** dp and design-pixel conversions, and the density that makes a design width fill the screen. */
public final class DensityUtil {
    private static final int DESIGN_WIDTH = 750;
    private static final int DESIGN_HEIGHT = 1334;

    private DensityUtil() {
    }

    public static int dp2px(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /** dp to px along the screen height, by its vertical dpi. */
    public static int dp2pxHeight(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().ydpi / 160f + 0.5f);
    }

    /** A width on the 750-wide design, in screen pixels. */
    public static int scaleWidth(int value) {
        return (int) (value * (float) Resources.getSystem().getDisplayMetrics().widthPixels / DESIGN_WIDTH + 0.5f);
    }

    /** A height on the 1334-high design, in screen pixels. */
    public static int scaleHeight(int value) {
        return (int) (value * (float) Resources.getSystem().getDisplayMetrics().heightPixels / DESIGN_HEIGHT + 0.5f);
    }

    /** A size (text, margins) on the design, scaled by the smaller of the two ratios. */
    public static int scaleSize(int value) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float ratio = Math.min((float) metrics.widthPixels / DESIGN_WIDTH, (float) metrics.heightPixels / DESIGN_HEIGHT);
        return (int) (value * ratio + 0.5f);
    }

    /**
     * Sets the activity's density so that {@code designWidth} design pixels span the screen
     * width; the design height is kept for callers that scale vertically.
     */
    public static void setCustomDensity(Activity activity, int designWidth, int designHeight) {
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float density = (float) system.widthPixels / designWidth * 2;
        float scaledDensity = density * (system.scaledDensity / system.density);
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = (int) (160 * density);
    }
}
