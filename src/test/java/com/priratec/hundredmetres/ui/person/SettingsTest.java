/*
 * Tests the Settings page, reached from the Mine tab while logged in with a different phone in
 * each test. It covers logout, account cancellation, binding a new phone, linking third-party
 * accounts, the version row and the agreement pages. openSettings stores the started MainActivity
 * in the field main, which mine, the assertions and later clicks read, so it must run first in
 * every test. clickThenConfirm clicks a row and then the labelled button of the newest dialog. The
 * Taobao and QQ test answers set by a test are reset after it, so the next test sees them unset.
 */
package com.priratec.hundredmetres.ui.person;

import static com.priratec.hundredmetres.AppDriver.click;
import static com.priratec.hundredmetres.AppDriver.idle;
import static com.priratec.hundredmetres.AppDriver.toast;
import static com.priratec.hundredmetres.AppDriver.top;
import static com.priratec.hundredmetres.AppDriver.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.priratec.hundredmetres.AppDriver;
import com.priratec.hundredmetres.R;
import com.priratec.hundredmetres.UserPrefs;
import com.priratec.hundredmetres.UserSession;
import com.priratec.hundredmetres.ui.LoginActivity;
import com.priratec.hundredmetres.ui.MainActivity;
import com.priratec.hundredmetres.ui.home.MineFragment;
import com.priratec.hundredmetres.ui.main.MainFragment;
import com.priratec.hundredmetres.ui.web.WebViewFragment;
import com.renvafen.fragmentation.BaseActivity;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import server.BackendServer;

/** J8 log out / cancel the account, J10 bind a phone, J11 link accounts, J12 check for an update, J7 from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Null until openSettings runs; mine() and every top(main) call depend on it.
     */
    private MainActivity main;

    /** Logged in as the phone: Main → Mine tab → the settings icon → SettingFragment. */
    private SettingFragment openSettings(String phone) throws Exception {
        AppDriver.loginAs(phone);
        main = AppDriver.startMain();
        click(main.findViewById(R.id.btn_container_mine));
        click(mine().requireView().findViewById(R.id.iv_my_setting));
        return (SettingFragment) top(main);
    }

    private MineFragment mine() {
        // Takes the activity's first fragment as MainFragment; this breaks if another fragment is
        // ever added before it.
        return ((MainFragment) main.getSupportFragmentManager().getFragments().get(0)).findChildFragment(MineFragment.class);
    }

    /** Clicks the view, then the labelled button of the dialog it opens. */
    private static void clickThenConfirm(android.view.View view, String button) {
        click(view);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button is found by its label in the dialog's decor view, so the same helper works
        // for dialogs with different layouts.
        click(withText(dialog.getWindow().getDecorView(), button));
    }

    @After
    public void restoreStandIns() {
        AlibcLogin.setTestAnswer(null, null, null);
        Tencent.setTestAnswer(null);
    }

    @Test
    public void logoutEndsTheSessionAndMineThenOffersTheLogin() throws Exception {
        SettingFragment settings = openSettings("13955500011");
        clickThenConfirm(settings.requireView().findViewById(R.id.tv_logout), "确定");
        assertFalse(UserPrefs.Companion.getInstance().isLoggedIn());
        // After logout the stored token is the literal value asserted here and no longer the
        // user's, while isLoggedIn is false.
        assertEquals("token", UserPrefs.Companion.getInstance().getUserToken());
        assertTrue(top(main) instanceof MainFragment);
        // Logout returns to MainFragment with the home tab selected.
        assertTrue(main.findViewById(R.id.btn_container_home).isSelected());

        click(main.findViewById(R.id.btn_container_mine));
        // Once logged out, Mine shows its login label, and its settings icon starts LoginActivity
        // instead of opening settings.
        assertEquals("登录/注册", ((TextView) mine().requireView().findViewById(R.id.tv_user_name)).getText().toString());
        click(mine().requireView().findViewById(R.id.iv_my_setting));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancellingTheAccountLogsOutAfterItsDelay() throws Exception {
        SettingFragment settings = openSettings("13955500012");
        click(settings.requireView().findViewById(R.id.fl_account_cancel));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel_positive));
        // The account is logged out only after a delay, so the main looper clock is advanced 2
        // seconds for the delayed work to run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(UserPrefs.Companion.getInstance().isLoggedIn());
        assertTrue(top(main) instanceof MainFragment);
    }

    @Test
    public void bindingANewPhoneChangesWhatUserInfoReturns() throws Exception {
        BackendServer server = AppDriver.server();
        SettingFragment settings = openSettings("13955500013");
        click(settings.requireView().findViewById(R.id.fl_bind_phone));
        BindPhoneFragment bind = (BindPhoneFragment) top(main);
        ((EditText) bind.requireView().findViewById(R.id.et_user_phone)).setText("13955500014");
        click(bind.requireView().findViewById(R.id.tv_obtain_code));
        assertEquals("验证码已发送", toast());
        ((EditText) bind.requireView().findViewById(R.id.et_check_code)).setText(server.lastCode("13955500014"));
        click(bind.requireView().findViewById(R.id.btn_submit));
        assertEquals("绑定成功", toast());
        // A successful bind closes the bind page, leaving settings on top, and the backend then
        // reports the new phone.
        assertEquals(settings, top(main));
        assertEquals("13955500014", AppDriver.api().getUserInfo().blockingFirst().getData().getPhone());
    }

    @Test
    public void aMissingOrBadPhoneGetsNoCodeAndAWrongCodeBindsNothing() throws Exception {
        SettingFragment settings = openSettings("13955500015");
        click(settings.requireView().findViewById(R.id.fl_bind_phone));
        BindPhoneFragment bind = (BindPhoneFragment) top(main);
        EditText phone = bind.requireView().findViewById(R.id.et_user_phone);
        // An empty field and a 10-digit number each give their own message, and neither gets a
        // code sent.
        click(bind.requireView().findViewById(R.id.tv_obtain_code));
        assertEquals("请输入您的手机号码", toast());
        phone.setText("1395550001");
        click(bind.requireView().findViewById(R.id.tv_obtain_code));
        assertEquals("请输入正确手机号码", toast());
        phone.setText("13955500016");
        ((EditText) bind.requireView().findViewById(R.id.et_check_code)).setText("99999");
        click(bind.requireView().findViewById(R.id.btn_submit));
        assertEquals("验证码错误", toast());
        // The failed bind leaves the bind page open and the account's phone unchanged.
        assertEquals(bind, top(main));
        assertEquals("13955500015", AppDriver.api().getUserInfo().blockingFirst().getData().getPhone());
    }

    @Test
    public void linkingAnswersEachProviderAndATaobaoLoginIsBound() throws Exception {
        SettingFragment settings = openSettings("13955500017");
        // Each provider row asks for confirmation first; with no test answers set, each provider
        // fails with its own toast.
        clickThenConfirm(settings.requireView().findViewById(R.id.fl_bind_wechat), "确定");
        assertEquals("您还未安装微信客户端", toast());
        // The failed WeChat link must not leave a loading indicator showing.
        assertFalse(((BaseActivity) settings.getActivity()).isLoading());
        clickThenConfirm(settings.requireView().findViewById(R.id.fl_bind_qq), "确定");
        assertEquals("QQ登录取消", toast());
        clickThenConfirm(settings.requireView().findViewById(R.id.fl_bind_weibo), "确定");
        assertEquals("微博登录取消", toast());
        clickThenConfirm(settings.requireView().findViewById(R.id.fl_bind_taobao), "确定");
        assertEquals("淘宝授权不可用：未安装淘宝", toast());

        // With a Taobao answer set, the bind succeeds, and both the row label and the backend's
        // Taobao openid change.
        AlibcLogin.setTestAnswer("tb-5550017", "淘宝用户", "top-token");
        clickThenConfirm(settings.requireView().findViewById(R.id.fl_bind_taobao), "确定");
        assertEquals("绑定成功", toast());
        assertEquals("已绑定", label(settings, R.id.tv_user_taobao));
        assertEquals("tb-5550017", AppDriver.api().getUserInfo().blockingFirst().getData().getTb_openid());

        Tencent.setTestAnswer(new JSONObject().put("openid", "qq-5550017").put("access_token", "t").put("expires_in", "7200"));
        clickThenConfirm(settings.requireView().findViewById(R.id.fl_bind_qq), "确定");
        assertEquals("绑定成功", toast());
        assertEquals("qq-5550017", AppDriver.api().getUserInfo().blockingFirst().getData().getQq_openid());
        assertEquals("已绑定", label(settings, R.id.tv_user_qq));
        // WeChat was never linked, so its label stays empty; the session's cached user info still
        // holds the Taobao openid after the QQ bind, so a later bind keeps the earlier one.
        assertEquals("", label(settings, R.id.tv_user_wechat));
        assertEquals("tb-5550017", UserSession.INSTANCE.getUserInfo().getTb_openid());
    }

    private static String label(SettingFragment settings, int id) {
        return ((TextView) settings.requireView().findViewById(id)).getText().toString();
    }

    @Test
    public void theVersionRowChecksForAnUpdateAndTheAgreementRowsOpenTheirPages() throws Exception {
        SettingFragment settings = openSettings("13955500018");
        // The version row shows the app's version name with a v prefix.
        assertEquals("v1.2.1", ((TextView) settings.requireView().findViewById(R.id.tv_app_version)).getText().toString());
        // Beta.checkUpgrade asks Bugly's servers; under Robolectric Bugly's Beta is not initialised and shows nothing.
        click(settings.requireView().findViewById(R.id.fl_app_version));
        // Checking for an update opens no page, so settings stays on top.
        assertEquals(settings, top(main));
        click(settings.requireView().findViewById(R.id.fl_user_agreement));
        // The agreement rows in settings load from a different host than the login page's
        // agreement links.
        assertEquals("http://agreements.example/treaty.html", ((WebViewFragment) top(main)).getUrl());
        // Back pops the agreement page, so the privacy row is clicked on settings again.
        main.onBackPressed();
        idle();
        click(settings.requireView().findViewById(R.id.fl_privacy_agreement));
        assertEquals("http://agreements.example/policy.html", ((WebViewFragment) top(main)).getUrl());
    }
}
