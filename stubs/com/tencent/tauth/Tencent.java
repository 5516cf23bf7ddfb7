/*
 * Stand-in for the QQ Open SDK's Tencent (com.tencent.tauth; no registry serves the SDK). QQ
 * sign-in and sharing are another company's service and are not rebuilt: login and shareToQQ
 * answer onCancel at once, as when the user backs out or QQ is not installed. Only a test's own
 * call to setTestAnswer makes them answer onComplete with the given response instead.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private static Object testAnswer;

    private String openId;
    private String accessToken;

    /** For tests only: login and share answer onComplete(response); null restores onCancel. */
    public static void setTestAnswer(Object response) {
        testAnswer = response;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** QQ's answer comes back through onActivityResult; the stand-in starts no QQ screen, so there is none. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public boolean isSessionValid() {
        return openId != null && accessToken != null;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        answer(listener);
    }

    public void login(Fragment fragment, String scope, IUiListener listener) {
        answer(listener);
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(listener);
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    private static void answer(IUiListener listener) {
        if (listener == null) return;
        if (testAnswer != null) {
            listener.onComplete(testAnswer);
        } else {
            listener.onCancel();
        }
    }
}
