/*
 * Drives LoginActivity as opened from the Mine tab. It covers phone and SMS registration, a bad
 * phone and a wrong code, third-party logins, and the agreement links. openLogin logs out and
 * clicks Mine's login button. It then reads the intent MainActivity started and builds
 * LoginActivity from it, because Robolectric records started activities without launching them.
 * SMS codes are read from the test backend with lastCode. The Weibo test answer decides whether
 * Weibo login cancels or returns a token, and the @After resets it so it cannot leak into the next
 * test.
 */
package com.priratec.hundredmetres.ui.person;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static com.priratec.hundredmetres.AppDriver.toast;
import static com.priratec.hundredmetres.AppDriver.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.UserPrefs;
import com.priratec.hundredmetres.ui.LoginActivity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.home.MineFragment;
import com.priratec.hundredmetres.ui.main.MainFragment;
import com.priratec.hundredmetres.ui.web.WebViewFragment;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.WBAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** J5 phone and SMS login, J6 WeChat / QQ / Weibo login, J7 the agreement pages, from Mine's login entry. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /** Main → Mine tab → its login button → the LoginActivity it starts. */
    static LoginActivity openLogin() throws Exception {
        AppDriver.logout();
        MainActivity main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        // MineFragment is a child of MainFragment, so it is looked up through the fragment on top,
        // not through the activity's manager.
        MineFragment mine = ((MainFragment) top(main)).findChildFragment(MineFragment.class);
        click(mine.requireView().findViewById(R.id.btn_login));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        idle();
        return login;
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
        // Running the looper after setText lets any work posted by the text change finish before
        // the next click.
        idle();
    }

    @After
    public void restoreStandIns() {
        WBAPIFactory.setTestAnswer(null);
    }

    @Test
    public void aNewPhoneRegistersWithItsSmsCodeAndTheLoginPageCloses() throws Exception {
        BackendServer server = AppDriver.server();
        LoginActivity login = openLogin();
        type(login, R.id.et_login_phone, "13955500001");
        click(login.findViewById(R.id.btn_next));
        assertEquals("验证码已发送", toast());
        assertEquals("已发送验证码至13955500001", ((TextView) login.findViewById(R.id.tv_sms_code)).getText().toString());
        // lastCode returns the code the backend issued for that phone, so the test needs no fixed
        // code.
        type(login, R.id.et_check_code, server.lastCode("13955500001"));
        click(login.findViewById(R.id.btn_login));
        // A finishing activity shows that the login page closed itself after success.
        assertTrue(login.isFinishing());
        assertTrue(UserPrefs.Companion.getInstance().isLoggedIn());
        assertEquals("13955500001", AppDriver.api().getUserInfo().blockingFirst().getData().getPhone());
    }

    @Test
    public void aBadPhoneOrAWrongCodeShowsTheirMessages() throws Exception {
        BackendServer server = AppDriver.server();
        LoginActivity login = openLogin();
        type(login, R.id.et_login_phone, "12345678901");
        click(login.findViewById(R.id.btn_next));
        assertEquals("请填写正确手机号码", toast());
        // The phone input stays shown, so a bad number never moves the flow on to the code step.
        assertTrue(login.findViewById(R.id.ll_login_input).isShown());

        type(login, R.id.et_login_phone, "13955500002");
        click(login.findViewById(R.id.btn_next));
        // Picks a code other than the issued one: 0000, or 1111 if 0000 was issued.
        String wrong = server.lastCode("13955500002").equals("0000") ? "1111" : "0000";
        type(login, R.id.et_check_code, wrong);
        click(login.findViewById(R.id.btn_login));
        assertEquals("验证码错误", toast());
        // A wrong code clears the code field and leaves the page open and the user logged out.
        assertEquals("", ((EditText) login.findViewById(R.id.et_check_code)).getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(UserPrefs.Companion.getInstance().isLoggedIn());
    }

    @Test
    public void wechatIsNotInstalledQqAndWeiboCancelAndANewWeiboAccountBindsAPhone() throws Exception {
        BackendServer server = AppDriver.server();
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.iv_login_wechat));
        assertEquals("您还未安装微信客户端", toast());
        click(login.findViewById(R.id.iv_login_qq));
        assertEquals("QQ登录取消", toast());
        click(login.findViewById(R.id.iv_login_weibo));
        assertEquals("微博登录取消", toast());

        // With a token answer the Weibo account is new to the backend, so the app asks for a phone
        // to bind, and the same SMS steps complete it.
        WBAPIFactory.setTestAnswer(new Oauth2AccessToken("wb-5550003", "token", "微博用户"));
        click(login.findViewById(R.id.iv_login_weibo));
        assertEquals("请填写手机号进行绑定", toast());
        type(login, R.id.et_login_phone, "13955500003");
        click(login.findViewById(R.id.btn_next));
        type(login, R.id.et_check_code, server.lastCode("13955500003"));
        click(login.findViewById(R.id.btn_login));
        assertTrue(login.isFinishing());
        assertEquals("13955500003", AppDriver.api().getUserInfo().blockingFirst().getData().getPhone());
        // After the bind, the status the backend returns for this Weibo openid must be 2.
        assertEquals(2, AppDriver.api().getWechatAuthStatus(3, "", "wb-5550003", "").blockingFirst().getData().getStatus());
    }

    @Test
    public void theAgreementLinksOpenTheAgreementPages() throws Exception {
        LoginActivity login = openLogin();
        TextView agreement = login.findViewById(R.id.tv_app_agreement);
        // The spans come in text order, and the URLs asserted below show that the first opens the
        // user agreement and the second the privacy policy.
        ClickableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class);
        links[0].onClick(agreement);
        idle();
        assertEquals("http://app.example/treaty.html", ((WebViewFragment) top(login)).getUrl());
        // Back pops the first web page, so the second link opens over the login page and not over
        // the first page.
        login.onBackPressed();
        idle();
        links[1].onClick(agreement);
        idle();
        assertEquals("http://app.example/policy.html", ((WebViewFragment) top(login)).getUrl());
    }
}
