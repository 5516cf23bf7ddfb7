/*
 * Checks that what the login flow stores can be read back from the database and ends up on
 * outgoing request headers. A local OkHttp client runs HeaderInterceptor and then a recording
 * interceptor that answers the call itself, so the headers are seen without any network.
 */
package com.priratec.hundredmetres;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.priratec.hundredmetres.api.HeaderInterceptor;
import com.priratec.hundredmetres.model.UserInfoEntity;
import com.renvafen.litedao.LiteDao;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    /** The headers that HeaderInterceptor puts on a request, read without a network. */
    private static Request sent() throws Exception {
        // A one-element array lets the lambda store the request, since a lambda may only capture
        // effectively final locals.
        Request[] seen = new Request[1];
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(chain -> {
                    seen[0] = chain.request();
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK")
                            .body(ResponseBody.create(MediaType.get("application/json"), "{}")).build();
                })
                .build();
        // close() releases the canned response; the host is never contacted.
        client.newCall(new Request.Builder().url("http://localhost/getUserInfo").build()).execute().close();
        return seen[0];
    }

    @Test
    public void sessionStoredAtLoginIsWhatUserInfoAndHeadersName() throws Exception {
        // The login flow's order (PersonViewModel.login, loadUserInfo, refreshUserInfo).
        UserPrefs prefs = UserPrefs.Companion.getInstance();
        prefs.setUserToken("token-7");
        prefs.setLoggedIn(true);
        prefs.setUserId("7");
        // Comes after setUserId, matching the login flow's order.
        LiteDao.refreshLiteDao();
        UserSession.INSTANCE.saveUser(new Gson().fromJson(
                "{\"identifier\":\"7\",\"nickname\":\"Seven\"}", UserInfoEntity.class));

        // A new process starts with no cached user: it is read back from this user's database.
        UserSession.INSTANCE.clearUser();
        UserInfoEntity stored = UserSession.INSTANCE.getUserInfo();
        assertEquals("Seven", stored.getNickname());

        Request request = sent();
        // Compares against the stored entity's id rather than a literal, so the header must match
        // whatever id the entity yields.
        assertEquals(stored.getUser_id(), request.header("user_id"));
        assertEquals("token-7", request.header("user_token"));
    }
}
