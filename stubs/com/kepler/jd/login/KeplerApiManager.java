/*
 * Stand-in for the JD Kepler SDK, which JD ships only as a download and which is another shop's
 * service: it is not rebuilt. Its init always fails, as it does without JD's registration, and
 * opening a JD page answers OpenAppAction status 3, "JD app not installed".
 */
package com.kepler.jd.login;

import android.app.Application;
import android.content.Context;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KelperTask;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {
    public static final int NOT_INSTALLED = 3;

    private static final KeplerApiManager INSTANCE = new KeplerApiManager();

    public static void asyncInitSdk(Application application, String appKey, String appSecret,
                                    AsyncInitListener listener) {
        if (listener != null) listener.onFailure();
    }

    public static KeplerApiManager getWebViewService() {
        return INSTANCE;
    }

    public KelperTask openAppWebViewPage(Context context, String url, KeplerAttachParameter parameter,
                                         OpenAppAction action) {
        if (action != null) action.onStatus(NOT_INSTALLED, url);
        return new KelperTask();
    }
}
