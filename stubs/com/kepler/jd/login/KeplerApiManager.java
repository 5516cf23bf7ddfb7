/*
 * Stand-in for the JD Kepler SDK, which JD ships only as a download and which is another shop's
 * service: it is not rebuilt. Its init always fails, as it does without JD's registration.
 */
package com.kepler.jd.login;

import android.app.Application;

import com.kepler.jd.Listener.AsyncInitListener;

public class KeplerApiManager {
    public static void asyncInitSdk(Application application, String appKey, String appSecret,
                                    AsyncInitListener listener) {
        if (listener != null) listener.onFailure();
    }
}
