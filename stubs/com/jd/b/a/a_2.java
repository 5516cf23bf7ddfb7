/*
 * Stand-in for an internal class of the JD Kepler SDK (not served; the app calls it by its
 * obfuscated name): a singleton that looks up the SDK's message texts by key.
 */
package com.jd.b.a;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    public static a_2 ʻ() {
        return INSTANCE;
    }

    /** The message for a key; the key itself when there is none. */
    public String ʻ(String key) {
        if ("kepler_check_net".equals(key)) return "网络连接失败，请检查网络";
        return key;
    }
}
