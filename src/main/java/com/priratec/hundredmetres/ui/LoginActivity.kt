/*
 * Hosts the login screen, loading LoginFragment into fl_content and offering WeChat, QQ and Weibo
 * sign-in. WeChat sends a SendAuth request through its SDK, while QQ and Weibo results return
 * through onActivityResult, which passes QQ data to authListener and every result to weiboApi.
 * initViews must run before loginQq or onActivityResult, because it sets the lateinit authListener
 * and creates the Tencent instance. Back pops fragments until one BaseFragment remains, then
 * closes the activity.
 */
package com.priratec.hundredmetres.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.renvafen.fragmentation.BaseActivity
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.fragmentation.anim.DefaultHorizontalAnimator
import com.renvafen.fragmentation.anim.FragmentAnimator
import com.renvafen.utils.DeviceUtils
import com.renvafen.utils.ToastUtils
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.IWBAPI
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.auth.WeiboAuthListener
import com.priratec.hundredmetres.base.QQLoginListener
import com.priratec.hundredmetres.ui.person.LoginFragment

class LoginActivity : BaseActivity() {
    private lateinit var  authListener: QQLoginListener

    private var tencent: Tencent? = null
    private val weiboApi: IWBAPI

    init {
        weiboApi = WBAPIFactory.createWBAPI(this)
    }

    private fun closeWithAnimation() {
        finish()
        overridePendingTransition(R.anim.activity_close_pop_enter,
                R.anim.activity_close_pop_exit)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 11101: QQ 登录的请求码
        if (requestCode == 11101 &&
                resultCode == Activity.RESULT_OK) {
            // Only a QQ result with RESULT_OK reaches authListener; any other result code is not
            // passed on.
            Tencent.handleResultData(data, authListener)
        }
        weiboApi?.authorizeCallback(requestCode, resultCode, data)
    }

    fun loginWechat() {
        val wxapi = WXAPIFactory.createWXAPI(context.applicationContext, "YOUR_WECHAT_APP_ID", true)
        wxapi.registerApp("YOUR_WECHAT_APP_ID")
        // Without the WeChat client, no request is sent and the user only sees a toast.
        if (!wxapi.isWXAppInstalled) {
            ToastUtils.show(context, "您还未安装微信客户端")
        } else {
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo"
            wxapi.sendReq(req)
        }
    }

    override fun initViews(savedInstanceState: Bundle?) {
        DeviceUtils.setTransparentStatusBar(this)
        statusBarState = DeviceUtils.setStatusBarLightMode(this, true)

        // A recreated activity already has its fragments restored, so loading the root again would
        // add a second LoginFragment.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_content, LoginFragment.newInstance())
        }

        authListener = QQLoginListener(context)
        // Keeps an existing instance and creates one only while tencent is still null.
        tencent = tencent ?: Tencent.createInstance("YOUR_QQ_APP_ID", context)
    }


    override fun getFragmentAnimator(): FragmentAnimator {
        return DefaultHorizontalAnimator()
    }


    override fun onBackPressedSupport() {
        // Counts only BaseFragment entries. With LoginFragment plus one pushed fragment the count
        // is 2, so back pops; with LoginFragment alone, it closes the activity.
        if (supportFragmentManager.fragments.count { it is BaseFragment } > 1) {
            pop()
        } else {
            closeWithAnimation()
        }
    }

    fun loginQq() {
        // Logs in only when tencent exists and its session is not valid; with a valid session or a
        // null tencent, nothing happens.
        if (tencent?.isSessionValid != null && !tencent!!.isSessionValid) {
            tencent?.login(this, "all", authListener)
        }
    }

    fun onWeiboClick() {
        // 微博登录
        loginWeibo()
    }

    /**
     * 微博授权登录
     */
    fun loginWeibo() {
        val authInfo = AuthInfo(this,
                "YOUR_WEIBO_APP_KEY",
                "http://www.sina.com",
                "")
        weiboApi.registerApp(this, authInfo)
        weiboApi.authorize(WeiboAuthListener(this))
    }


}
