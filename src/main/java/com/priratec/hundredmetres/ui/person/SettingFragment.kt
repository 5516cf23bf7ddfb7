/*
 * A settings screen that shows the user's phone number and whether WeChat, QQ, Weibo and Taobao
 * accounts are linked, and also opens the agreements, checks for upgrades, cancels the account and
 * logs out. Linking runs as a chain: a row tap shows a confirm dialog and the loading view, then
 * the platform SDK authorizes. The result comes back as an RxBus event handled in subscribeEvents,
 * where PersonViewModel binds the account. Its objectValue or stringValue result hides the loading
 * view and shows a toast. Bus subscriptions are registered under this fragment and removed
 * together in onDestroyView.
 */
package com.priratec.hundredmetres.ui.person

import android.os.Bundle
import android.os.Handler
import android.view.View
import com.renvafen.utils.PreferenceStore
import com.renvafen.utils.StringUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.tencent.bugly.beta.Beta
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.auth.WeiboAuthListener
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.openapi.WBAPIFactory
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.DelegatingObserver
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.QQLoginListener
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.WechatUserEntity
import com.priratec.hundredmetres.model.event.QQAuthEvent
import com.priratec.hundredmetres.model.event.WechatAuthEvent
import com.priratec.hundredmetres.model.event.WeiBoAuthEvent
import com.priratec.hundredmetres.ui.address.MyAddressFragment
import com.priratec.hundredmetres.ui.web.WebViewFragment
import com.priratec.hundredmetres.widget.AccountCancelDialog
import kotlinx.android.synthetic.main.fragment_setting.*

class SettingFragment: MVVMFragment<BasePresenter>(), View.OnClickListener {
    // Created once in initView; loginQQ and logout reach it only through safe calls, so while it
    // is null they do nothing.
    private var mTencent: Tencent?=null
    private var loginListener: QQLoginListener?=null
    private val handler = Handler()

    override fun getLayoutId(): Int = R.layout.fragment_setting
    // Every later `viewModel as PersonViewModel?` cast depends on createViewModel returning this
    // PersonViewModel.
    protected fun createSettingPresenter(): PersonViewModel {
        return PersonViewModel(context)
    }
    override fun createViewModel(): BasePresenter = createSettingPresenter()
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        // The listener is rebuilt on each initView, while the Tencent instance is kept if it
        // already exists.
        loginListener = QQLoginListener(context)
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
        }
        fl_my_address.setOnClickListener(this)
        fl_bind_phone.setOnClickListener(this)
        fl_bind_wechat.setOnClickListener(this)
        fl_bind_qq.setOnClickListener(this)
        fl_bind_weibo.setOnClickListener(this)
        fl_bind_taobao.setOnClickListener(this)
        fl_user_agreement.setOnClickListener(this)
        fl_privacy_agreement.setOnClickListener(this)
        fl_app_version.setOnClickListener(this)
        fl_account_cancel.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
    }

    // Each of the three disposables is stored under this fragment, so removeDisposables(this) in
    // onDestroyView ends all of them at once.
    override fun subscribeEvents() {
        super.subscribeEvents()
        //QQ授权
        RxBus.getInstance().addDisposable(this, QQAuthEvent::class.java.run {
            RxBus.getInstance().observe(QQAuthEvent::class.java)
                    .subscribeWith(QQAuthObserver(viewModel as PersonViewModel?))
        })
        //微信授权
        RxBus.getInstance().addDisposable(this, WechatAuthEvent::class.java.run {
            // WechatAuthEvent carries only an authorization code, so this step starts wechatLogin
            // instead of binding directly; the bind happens later, in the wechatUserResult
            // observer.
            RxBus.getInstance().observe(WechatAuthEvent::class.java)
                    .subscribeWith(object : DelegatingObserver<WechatAuthEvent>() {
                        override fun handle(event: WechatAuthEvent) {
                            mActivity.showLoading()
                            (viewModel as PersonViewModel?)?.wechatLogin(event.code)
                        }
                    })
        })
        //微博授权
        RxBus.getInstance().addDisposable(this, RxBus.getInstance().observe(WeiBoAuthEvent::class.java)
                .subscribeWith(object : DelegatingObserver<WeiBoAuthEvent>() {
                    override fun handle(event: WeiBoAuthEvent) {
                        (viewModel as PersonViewModel?)?.bindAccount(5, event.openId, event.nickname)
                    }
                }))
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // This is the second step of the WeChat chain: the user entity fetched with the code
        // supplies the openid and nickname for wxEmpower, and wxEmpower's success then arrives
        // through objectValue.
        observeData((viewModel as PersonViewModel?)?.wechatUserResult, ValueListener<WechatUserEntity> { result ->
            (viewModel as PersonViewModel?)?.wxEmpower(result.openid, result.nickname)
        })
        // objectValue reports a successful link; the labels show the stored openids, so only the
        // linked row changes. A non-empty label stops the click handlers from offering the bind
        // prompt again.
        observeData((viewModel as PersonViewModel?)?.objectValue, ValueListener<Any> {
            mActivity.dismissLoading()
            ToastUtils.show(context, "绑定成功")
            showBindings()
        })
        // stringValue carries a message shown as is, and it also ends the loading state that the
        // confirm buttons started.
        observeData((viewModel as PersonViewModel?)?.stringValue, ValueListener<String> { result ->
            mActivity.dismissLoading()
            ToastUtils.show(context, result)
        })
    }

    // If WeChat is not installed, the loading view shown by the confirm button is dismissed here;
    // otherwise it stays until the bus event leads to a view model result.
    private fun startWechatLogin() {
        val api = WXAPIFactory.createWXAPI(context.applicationContext, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            ToastUtils.show(context, "您还未安装微信客户端")
            mActivity.dismissLoading()
        } else {
            val req = SendAuth.Req()
            // snsapi_userinfo asks for permission to read the user's profile; WeChat returns the
            // state value with the response.
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo"
            api.sendReq(req)
        }
    }
    fun loginQQ() {
        // If mTencent is null, `null == false` is false, and a valid session also skips login, so
        // in both cases no QQ login is attempted.
        if (mTencent?.isSessionValid == false) {
            mTencent?.login(this, "all", loginListener)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_my_address -> {
                start(MyAddressFragment())
            }
            R.id.fl_bind_phone -> {
                start(BindPhoneFragment())
            }
            R.id.fl_bind_wechat -> {
                // showBindings leaves the label empty only when the stored openid is null or
                // empty, so a row that is already bound ignores taps.
                if (tv_user_wechat.text.isEmpty()) {
                    ConfirmDialogBuilder(context)
                            .builder()
                            .setMessage("是否绑定您的微信号?")
                            .setNegativeButton(context.getString(R.string.cancel), null)
                            .setPositiveButton(context.getString(R.string.confirm), View.OnClickListener {
                                mActivity.showLoading()
                                startWechatLogin()
                            })
                            .setCancelable(false)
                            .show()
                }
            }
            R.id.fl_bind_qq -> {
                if (tv_user_qq.text.isEmpty()) {
                    ConfirmDialogBuilder(context)
                            .builder()
                            .setMessage("是否绑定您的QQ号?")
                            .setNegativeButton(context.getString(R.string.cancel), null)
                            .setPositiveButton(context.getString(R.string.confirm), View.OnClickListener {
                                mActivity.showLoading()
                                loginQQ()
                            })
                            .setCancelable(false)
                            .show()
                }
            }
            R.id.fl_bind_weibo -> {
                if (tv_user_weibo.text.isEmpty()) {
                    ConfirmDialogBuilder(context)
                            .builder()
                            .setMessage("是否绑定您的微博号?")
                            .setNegativeButton(context.getString(R.string.cancel), null)
                            .setPositiveButton(context.getString(R.string.confirm), View.OnClickListener {
                                mActivity.showLoading()
                                // The Weibo API is created and registered again on each confirm,
                                // and authorization uses the hosting activity.
                                val weiboApi = WBAPIFactory.createWBAPI(activity)
                                weiboApi.registerApp(activity, AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.sina.com", ""))
                                weiboApi.authorize(WeiboAuthListener(activity))
                            })
                            .setCancelable(false)
                            .show()
                }
            }
            R.id.fl_bind_taobao -> {
                if (tv_user_taobao.text.isEmpty()) {
                    ConfirmDialogBuilder(context)
                            .builder()
                            .setMessage("是否绑定您的淘宝号?")
                            .setNegativeButton(context.getString(R.string.cancel), null)
                            .setPositiveButton(context.getString(R.string.confirm), View.OnClickListener {
                                mActivity.showLoading()
                                (viewModel as PersonViewModel?)?.loginWithTaobao()
                            })
                            .setCancelable(false)
                            .show()
                }
            }
            R.id.fl_user_agreement -> {
                val bundle = Bundle()
                bundle.putString("url", "http://agreements.example/treaty.html")
                start(WebViewFragment.newInstance(bundle))
            }
            R.id.fl_privacy_agreement -> {
                val bundle = Bundle()
                bundle.putString("url", "http://agreements.example/policy.html")
                start(WebViewFragment.newInstance(bundle))
            }
            R.id.fl_app_version -> {
                //升级
                Beta.checkUpgrade()
            }
            // Confirming shows the loading view, and after 2000 ms it posts the same "user_logout"
            // message that plain logout sends; this branch makes no other request.
            R.id.fl_account_cancel -> {
                val dialog = AccountCancelDialog(context).buildDialog().buildMessage()
                dialog.setPositiveListener(View.OnClickListener {
                    mActivity.showLoading()
                    handler.postDelayed(Runnable {
                        RxBus.getInstance().post("user_logout")
                    }, 2000)
                })
                dialog.setNegativeListener()
                dialog.show()
            }
            R.id.tv_logout -> {
                ConfirmDialogBuilder(context)
                        .builder()
                        .setTitle("提示")
                        .setMessage("是否确认退出登录")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                            // The "meter" preference store is cleared before the QQ logout and
                            // before "user_logout" is broadcast, so any listener reacting to that
                            // message finds the stored preferences already empty.
                            val store = PreferenceStore(activity, "meter")
                            store.clear()
                            mTencent?.logout(activity)
                            RxBus.getInstance().post("user_logout")
                        })
                        .show()
            }
        }
    }

    // The labels are filled after the enter animation ends, not in initView, and all of them are
    // read from UserSession.userInfo.
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        val entity = UserSession.userInfo
        tv_user_phone.setText(StringUtils.formatPhone(entity.phone))
        showBindings()
        // "%1s" is a string with a minimum width of 1, so this displays "v1.2.1" without padding.
        tv_app_version.setText(String.format("v%1s", "1.2.1"))
    }

    // Each label is set from its own openid field: a null or empty openid gives an empty label,
    // and any other value gives the bound text. For example, a null qq_openid becomes "" through
    // orEmpty, which leaves the QQ row tappable.
    private fun showBindings() {
        val entity = UserSession.userInfo
        tv_user_wechat.setText(if (entity.wx_openid.orEmpty().isNotEmpty()) "已绑定" else "")
        tv_user_taobao.setText(if (entity.tb_openid.orEmpty().isNotEmpty()) "已绑定" else "")
        tv_user_qq.setText(if (entity.qq_openid.orEmpty().isNotEmpty()) "已绑定" else "")
        tv_user_weibo.setText(if (entity.wb_openid.orEmpty().isNotEmpty()) "已绑定" else "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This must run when the view goes away, because a bus event that arrived after the view
        // was destroyed would otherwise reach handlers that use the activity and the view model.
        RxBus.getInstance().removeDisposables(this)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Hiding this fragment also clears a loading view left open by an authorization that never
        // returned a result.
        mActivity.dismissLoading()
    }
}
