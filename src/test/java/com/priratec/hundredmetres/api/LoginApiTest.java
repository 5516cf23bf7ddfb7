/*
 * Checks against the test backend that login accepts only the code the server last sent for a
 * phone, and that the returned token identifies that phone's user. A code is requested, read back
 * from the server, and a different code is tried first through a callback observer. The real
 * code's token is then stored in user prefs, and getUserInfo is expected to answer for that phone.
 */
package com.priratec.hundredmetres.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.priratec.hundredmetres.UserPrefs;
import com.priratec.hundredmetres.model.HttpResult;
import com.priratec.hundredmetres.model.LoginInfoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {

    @Test
    public void loginTakesOnlyTheSentCodeAndItsTokenGivesThatUser() throws Exception {
        BackendServer server = ApiTestServer.get();
        ApiService api = ApiClient.Companion.getService();
        String phone = "13900000002";

        api.sendLoginCode(phone).blockingFirst();
        String code = server.lastCode(phone);
        String[] error = new String[1];
        // The wrong code is chosen so it always differs from the sent one: a sent "0000" makes the
        // test try "1111", and any other sent code makes it try "0000".
        api.login(phone, code.equals("0000") ? "1111" : "0000", "", "", "", "", "", "")
                .subscribeWith(new ResultObserver<LoginInfoEntity>() {
                    @Override
                    public void onSuccess(LoginInfoEntity data) {
                        fail("a wrong code logged in");
                    }

                    @Override
                    public void onError(String message) {
                        error[0] = message;
                    }
                });
        // The one-element array lets the anonymous observer hand its message out. The assertion
        // relies on onError having run by the time subscribeWith returns.
        assertEquals("验证码错误", error[0]);

        HttpResult<LoginInfoEntity> login = api.login(phone, code, "", "", "", "", "", "").blockingFirst();
        assertEquals(0, login.getCode());
        // The test relies on getUserInfo below sending this stored token, so the phone it returns
        // must be the phone that just logged in.
        UserPrefs.Companion.getInstance().setUserToken(login.getData().getUser_token());

        assertEquals(phone, api.getUserInfo().blockingFirst().getData().getPhone());
    }
}
