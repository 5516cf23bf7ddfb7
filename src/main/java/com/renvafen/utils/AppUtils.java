/*
 * Checks whether a package is installed and opens another app's launcher screen, both through the
 * PackageManager.
 */
package com.renvafen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/** Installed-app checks and launching another app. */
public final class AppUtils {
    private AppUtils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an unknown package, which is the
            // only path to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the package's launcher activity, or toasts {@code notInstalledMsg}. */
    public static void openApp(Context context, String packageName, String notInstalledMsg) {
        // Null when the package is missing or has no launcher activity; both cases show the
        // message.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            ToastUtils.show(context, notInstalledMsg);
            return;
        }
        // Needed when the context is not an Activity, because starting an activity from such a
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
