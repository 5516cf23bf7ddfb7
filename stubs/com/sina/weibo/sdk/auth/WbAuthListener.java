/* Stand-in for the Weibo SDK (10.x API; not served): see openapi.WBAPIFactory. The answer of authorize. */
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.common.UiError;

public interface WbAuthListener {
    void onComplete(Oauth2AccessToken token);

    void onError(UiError error);

    void onCancel();
}
