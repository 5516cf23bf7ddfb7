package com.renvafen.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/** Status-bar helpers. */
public final class DeviceUtils {
    /** What setStatusBarLightMode answers: the icons could not be switched, or they were. */
    public static final int STATUS_BAR_UNCHANGED = 0;
    public static final int STATUS_BAR_SYSTEM = 3;

    private DeviceUtils() {
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** The status-bar height, or 0 when {@code onlyTranslucent} and the bar is not see-through. */
    public static int getStatusBarHeight(Activity activity, boolean onlyTranslucent) {
        if (onlyTranslucent && Build.VERSION.SDK_INT < 19) return 0;
        return getStatusBarHeight(activity);
    }

    /** Lays the window out under a transparent status bar. */
    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(window.getDecorView().getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /** Dark status-bar icons when {@code dark}; answers which way it was done. */
    public static int setStatusBarLightMode(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT < 23) return STATUS_BAR_UNCHANGED;
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        flags = dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        decor.setSystemUiVisibility(flags);
        return STATUS_BAR_SYSTEM;
    }
}
