/* Stand-in for the Weibo SDK (10.x API; not served): see openapi.WBAPIFactory. The token of a granted sign-in. */
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {
    private final String uid;
    private final String accessToken;
    private final String screenName;

    public Oauth2AccessToken(String uid, String accessToken, String screenName) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.screenName = screenName;
    }

    public String getUid() {
        return uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getScreenName() {
        return screenName;
    }
}
