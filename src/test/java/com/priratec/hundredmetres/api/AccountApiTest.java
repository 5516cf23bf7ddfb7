/*
 * Exercises account endpoints against the shared backend replacement through the app's own
 * ApiService. Each test logs in a phone number that no other test here uses, and the returned
 * token is saved in UserPrefs before the calls that need it.
 */
package com.priratec.hundredmetres.api;

import static org.junit.Assert.assertEquals;

import com.priratec.hundredmetres.UserPrefs;
import com.priratec.hundredmetres.model.HttpResult;
import com.priratec.hundredmetres.model.LoginInfoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    private BackendServer server;
    private ApiService api;

    @Before
    public void setUp() throws Exception {
        // get() must come before the first ApiClient use so that the service points at this
        // server.
        server = ApiTestServer.get();
        api = ApiClient.Companion.getService();
    }

    private void logIn(String phone) {
        api.sendLoginCode(phone).blockingFirst();
        // The code is read from the server's record for that phone, so no fixed code is assumed.
        HttpResult<LoginInfoEntity> login = api.login(phone, server.lastCode(phone), "", "", "", "", "", "").blockingFirst();
        UserPrefs.Companion.getInstance().setUserToken(login.getData().getUser_token());
    }

    @Test
    public void bindingAPhoneNeedsItsCodeAndThenUserInfoShowsIt() {
        logIn("13900000011");
        String phone = "13900000012";
        api.sendCode(phone).blockingFirst();
        String code = server.lastCode(phone);

        // Picks a code sure to differ from the real one: "1111" when the real code is "0000",
        // otherwise "0000".
        HttpResult<LoginInfoEntity> wrong = api.bindTel(phone, code.equals("0000") ? "1111" : "0000").blockingFirst();
        assertEquals("验证码错误", wrong.getMessage());

        HttpResult<LoginInfoEntity> bound = api.bindTel(phone, code).blockingFirst();
        // Binding returns a new token, which is stored before getUserInfo so that call runs as the
        // bound account.
        UserPrefs.Companion.getInstance().setUserToken(bound.getData().getUser_token());
        assertEquals(phone, api.getUserInfo().blockingFirst().getData().getPhone());
    }

    @Test
    public void aBlankNicknameIsRefusedAndANewOneIsWhatUserInfoReturns() {
        logIn("13900000013");
        assertEquals("请输入您的昵称",
                api.updateUserInfo("", " ", null, "", "", "", "", 2).blockingFirst().getMessage());

        // A code of 0 means the update succeeded.
        assertEquals(0, api.updateUserInfo("", "小明", null, "", "", "", "", 2).blockingFirst().getCode());
        assertEquals("小明", api.getUserInfo().blockingFirst().getData().getNickname());
    }
}
