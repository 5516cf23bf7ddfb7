/* Stand-in for the Weibo SDK (10.x API; not served): see openapi.WBAPIFactory. The app's registration data. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
