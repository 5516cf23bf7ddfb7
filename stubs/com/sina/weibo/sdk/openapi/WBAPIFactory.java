/*
 * Stand-in for the Weibo SDK, 10.x API (com.sina.weibo.sdk; the only served release, 11.x, has
 * another API and loads native code). Weibo sign-in is another company's service and is not
 * rebuilt: authorize answers onCancel at once, as when the user backs out or Weibo is not
 * installed. Only a test's own call to setTestAnswer makes it answer onComplete with a token.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class WBAPIFactory {
    private static Oauth2AccessToken testAnswer;

    /** For tests only: authorize answers onComplete(token); null restores onCancel. */
    public static void setTestAnswer(Oauth2AccessToken token) {
        testAnswer = token;
    }

    /** Only keeps the context: it may be an Activity that is still being constructed. */
    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            @Override
            public void registerApp(Context ctx, AuthInfo authInfo) {
            }

            @Override
            public void authorize(WbAuthListener listener) {
                if (testAnswer != null) {
                    listener.onComplete(testAnswer);
                } else {
                    listener.onCancel();
                }
            }

            /** Weibo's answer comes back through onActivityResult; no Weibo screen was started, so there is none. */
            @Override
            public void authorizeCallback(int requestCode, int resultCode, Intent data) {
            }
        };
    }
}
