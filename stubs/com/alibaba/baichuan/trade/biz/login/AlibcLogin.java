/*
 * Stand-in for the Alibaba Baichuan SDK's Taobao login (com.alibaba.baichuan.*; no registry
 * serves the SDK). Taobao sign-in is another shop's service and is not rebuilt: showLogin answers
 * onFailure at once, as when Taobao is not installed, and there is no session. Only a test's own
 * call to setTestAnswer makes it answer onSuccess and hold a session with the given token.
 */
package com.alibaba.baichuan.trade.biz.login;

public class AlibcLogin {
    public static final int NOT_INSTALLED = -1;

    private static final AlibcLogin INSTANCE = new AlibcLogin();
    private static String testUserId;
    private static String testNick;
    private static String testAccessToken;

    private Session session;

    /** For tests only: showLogin answers onSuccess(0, userId, nick); a null userId restores the failure. */
    public static void setTestAnswer(String userId, String nick, String topAccessToken) {
        testUserId = userId;
        testNick = nick;
        testAccessToken = topAccessToken;
    }

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public void showLogin(AlibcLoginCallback callback) {
        if (testUserId != null) {
            session = new Session(testAccessToken);
            callback.onSuccess(0, testUserId, testNick);
        } else {
            session = null;
            callback.onFailure(NOT_INSTALLED, "淘宝授权不可用：未安装淘宝");
        }
    }

    /** The signed-in session, or null. */
    public Session getSession() {
        return session;
    }

    public static class Session {
        public final String topAccessToken;

        Session(String topAccessToken) {
            this.topAccessToken = topAccessToken;
        }
    }
}
