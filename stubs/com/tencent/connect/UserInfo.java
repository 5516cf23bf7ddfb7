/*
 * Stand-in for the QQ Open SDK's UserInfo (not served; see com.tencent.tauth.Tencent). Fetching
 * a QQ profile is another company's service and is not rebuilt: getUserInfo answers onCancel,
 * unless a test's own call to setTestAnswer gives it a response for onComplete.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo {
    private static Object testAnswer;

    /** For tests only: getUserInfo answers onComplete(response); null restores onCancel. */
    public static void setTestAnswer(Object response) {
        testAnswer = response;
    }

    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        if (testAnswer != null) {
            listener.onComplete(testAnswer);
        } else {
            listener.onCancel();
        }
    }
}
