package com.renvafen.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/** dp and design-pixel conversions, and the density that makes a design width fill the screen. */
public final class DensityUtil {
    private DensityUtil() {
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
