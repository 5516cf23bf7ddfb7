/*
 * Stand-in for the JPush client SDK (not served by any registry). Push is a remote service that
 * is not rebuilt here: init does nothing, and no message ever arrives.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }
}
