package com.renvafen.utils;

import com.google.gson.Gson;

/** One Gson shared by the app. */
public final class GsonUtil {
    private static final Gson GSON = new Gson();

    private GsonUtil() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
