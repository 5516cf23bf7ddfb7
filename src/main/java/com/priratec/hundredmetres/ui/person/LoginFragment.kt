/*
 * Drives a login screen where the user signs in with a phone number and an SMS code, or through
 * QQ, WeChat or Weibo. Clicks go through onClick. Third-party results arrive as RxBus events,
 * subscribed in subscribeEvents, which call into PersonViewModel. The view model's replies come
 * back through the observeData listeners registered in onViewModelCreated. Each third-party path
 * sets loginType before calling requestWechatAuth, and the auth-result listener reads loginType to
 * choose which openId and nickname to keep for the phone registration that follows. Two panels,
 * ll_login_input and ll_login_code, are swapped when moving to code entry, and back navigation
 * swaps them back before leaving the page.
 */
package com.priratec.hundredmetres.ui.person

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.utils.ToastUtils
import com.renvafen.utils.StringUtils
import com.tencent.connect.UserInfo
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.base.DelegatingObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.WechatAuthEntity
import com.priratec.hundredmetres.model.WechatUserEntity
import com.priratec.hundredmetres.model.event.QQAuthEvent
import com.priratec.hundredmetres.model.event.WechatAuthEvent
import com.priratec.hundredmetres.model.event.WeiBoAuthEvent
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.LoginActivity
import com.priratec.hundredmetres.ui.web.WebViewFragment
import com.priratec.hundredmetres.widget.textview.ColorClickableSpan
import com.priratec.hundredmetres.widget.textview.SpanTouchFixTextView
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/**
 * 登录主界面
 *
 */

class LoginFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {
    companion object {
        /**
         * Builds the fragment with an empty arguments Bundle, so arguments is non-null even though
         * no keys are read here.
         */
        fun newInstance(): LoginFragment = LoginFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Holds the 60-second resend countdown started in the smsCodeResult listener; it is disposed
     * early once four code digits are typed.
     */
    private var subscription: Disposable? = null
    /**
     * Set when wechatUserResult arrives and passed to register unconditionally; it stays null if
     * WeChat login was never used.
     */
    private var wechatOpenId: String? = null
    private var wechatNickname: String? = null
    /**
     * The pending QQ and Weibo fields are copied from qqOpenId/qqNickname and
     * weiboOpenId/weiboNickname only when an auth reply has a status other than 2. Only these
     * pending values, not the raw ones, reach register.
     */
    private var pendingQqOpenId: String? = null
    private var pendingQqNickname: String? = null
    private var pendingWeiboOpenId: String? = null
    private var pendingWeiboNickname: String? = null
    /**
     * Created once in initView, then given the openId and access token from each QQAuthEvent.
     */
    private var tencent: Tencent? = null
    /**
     * qqOpenId is written by QQAuthEvent and qqNickname by the user-info callback; the Weibo pair
     * below is written by WeiBoAuthEvent.
     */
    private var qqOpenId: String? = null
    private var qqNickname: String? = null
    private var weiboOpenId: String? = null
    private var weiboNickname: String? = null
    // 1 微信，2 QQ，3 微博
    private var loginType: Int = 1

    /**
     * 设置用户协议和隐私政策的可点击文本
     */
    private fun setupAgreementText() {
        // Concatenates prefix + first link + '和' + second link. The prefix has 9 characters and
        // each link label has 4, so the spans below cover [9,13) for the agreement and [14,18) for
        // the policy, with the single '和' character skipped by the + 1.
        val text = StringBuilder()
                .append("登录注册即表示同意")
                .append("用户协议")
                .append('和')
                .append("隐私政策")
                .toString()
        val spannableString = SpannableStringBuilder(text)
        val resources = context.resources
        val color = resources.getColor(R.color.colorPrimary)
        val pressedColor = resources.getColor(R.color.view_pressed)
        val textColorSpan = ForegroundColorSpan(color)
        // CharacterStyle.wrap gives each range its own span object. Setting the same span instance
        // twice on a Spannable moves it, so without the wrap only the last range would keep the
        // colour.
        spannableString.setSpan(CharacterStyle.wrap(textColorSpan),
                "登录注册即表示同意".length,
                "登录注册即表示同意".length + "用户协议".length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // A clickable span over the same range opens WebViewFragment, passing the page address
        // under the "url" key.
        spannableString.setSpan(object : ColorClickableSpan(color, pressedColor) {
            override fun onSpanClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", "http://app.example/treaty.html")
                start(WebViewFragment.newInstance(bundle))
            }
        },
                "登录注册即表示同意".length,
                "登录注册即表示同意".length + "用户协议".length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(CharacterStyle.wrap(textColorSpan),
                "登录注册即表示同意".length + "用户协议".length + 1,
                "登录注册即表示同意".length + "用户协议".length + 1 + "隐私政策".length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        spannableString.setSpan(object : ColorClickableSpan(color, pressedColor) {
            override fun onSpanClick(widget: View) {
                val bundle = Bundle()
                bundle.putString("url", "http://app.example/policy.html")
                start(WebViewFragment.newInstance(bundle))
            }
        },
                "登录注册即表示同意".length + "用户协议".length + 1,
                "登录注册即表示同意".length + "用户协议".length + 1 + "隐私政策".length,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        // The text is set before fixSpanTouch is called on the same view.
        view!!.findViewById<SpanTouchFixTextView>(R.id.tv_app_agreement).text = spannableString
        view!!.findViewById<SpanTouchFixTextView>(R.id.tv_app_agreement).fixSpanTouch()
    }

    private fun exitPage() {
        mActivity.onBackPressedSupport()
    }

    /**
     * Consumes back (returns true) while the code panel is shown, restoring the phone panel and
     * the close icon. Unlike the title-bar back button, this does not clear et_check_code.
     */
    override fun onBackPressedSupport(): Boolean {
        if (view!!.findViewById<LinearLayout>(R.id.ll_login_code).visibility == View.VISIBLE) {
            view!!.findViewById<LinearLayout>(R.id.ll_login_input).setVisible(true)
            view!!.findViewById<LinearLayout>(R.id.ll_login_code).setVisible(false)
            view!!.findViewById<ImageView>(R.id.iv_title_back)
                    .setImageResource(R.drawable.ic_title_bar_close_blue)

            return true
        }
        // Only when the phone panel is already showing does back fall through to the default
        // handling.
        return super.onBackPressedSupport()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The title icon acts as "back to phone entry" while the code panel is visible, also
            // clearing the typed code, and as "close page" otherwise.
            R.id.iv_title_back -> {
                if (view!!.findViewById<LinearLayout>(R.id.ll_login_code).visibility == View.VISIBLE) {
                    view!!.findViewById<LinearLayout>(R.id.ll_login_input).setVisible(true)
                    view!!.findViewById<LinearLayout>(R.id.ll_login_code).setVisible(false)
                    view!!.findViewById<ImageView>(R.id.iv_title_back)
                            .setImageResource(R.drawable.ic_title_bar_close_blue)
                    view!!.findViewById<EditText>(R.id.et_check_code).setText("")
                } else {
                    exitPage()
                }
            }
            // The third-party buttons work only when the host is LoginActivity; under any other
            // host the click does nothing. The outcomes come back later as RxBus events.
            R.id.iv_login_qq //QQ登录
            -> {
                if (mActivity is LoginActivity) {
                    (mActivity as LoginActivity).loginQq()
                }
            }
            R.id.iv_login_wechat //微信登录
            -> {
                if (mActivity is LoginActivity) {
                    (mActivity as LoginActivity).loginWechat()
                }
            }
            R.id.iv_login_weibo //微博登录
            -> {
                if (mActivity is LoginActivity) {
                    (mActivity as LoginActivity).onWeiboClick()
                }
            }
            // Sends the code and switches to the code panel straight away, without waiting for the
            // SMS reply. The countdown only starts when smsCodeResult fires.
            R.id.btn_next //获取验证码
            -> {
                val phone = view!!.findViewById<EditText>(R.id.et_login_phone).text.toString().trim()
                if (!StringUtils.isMobile(phone)) {
                    ToastUtils.show(context, "请填写正确手机号码")
                    return
                }
                mActivity.showLoading()
                (viewModel as PersonViewModel?)?.sendSmsCode(phone)
                view!!.findViewById<LinearLayout>(R.id.ll_login_input).setVisible(false)
                view!!.findViewById<LinearLayout>(R.id.ll_login_code).setVisible(true)
                view!!.findViewById<ImageView>(R.id.iv_title_back)
                        .setImageResource(R.drawable.ic_title_bar_back_blue)
                view!!.findViewById<TextView>(R.id.tv_sms_code).text = String.format("已发送验证码至%1\$s", phone)
                (view!!.findViewById<Button>(R.id.btn_login)).text = "重新发送"
            }
            // btn_login serves as both resend and login. Any code that is not exactly 4
            // characters, including an empty one, re-requests an SMS for the phone number instead
            // of logging in.
            R.id.btn_login //登录
            -> {
                val phone = view!!.findViewById<EditText>(R.id.et_login_phone).text.toString().trim()
                val code = view!!.findViewById<EditText>(R.id.et_check_code).text.toString().trim()
                if (code.length != 4) {
                    mActivity.showLoading()
                    (viewModel as PersonViewModel?)?.sendSmsCode(phone)
                    return
                }
                // With four characters, registers with the phone and code plus whatever WeChat and
                // pending QQ/Weibo identities are set, so an account can be bound during phone
                // login.
                mActivity.showLoading()
                (viewModel as PersonViewModel?)?.register(phone, code, wechatOpenId, wechatNickname, pendingQqOpenId, pendingQqNickname, pendingWeiboOpenId, pendingWeiboNickname)
            }
        }
    }

    /**
     * Drops the RxBus subscriptions that subscribeEvents added under this fragment's key.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getInstance().removeDisposables(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_login

    /**
     * Every `viewModel as PersonViewModel?` cast in this class depends on createViewModel
     * returning this instance.
     */
    protected fun newPresenter(): PersonViewModel = PersonViewModel(context)

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view!!.findViewById<ImageView>(R.id.iv_title_back).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_login_qq).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_login_wechat).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.iv_login_weibo).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btn_next).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btn_login).setOnClickListener(this)
        // The null check keeps the existing Tencent instance when initView runs again.
        if (tencent == null) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", context)
        }
        setupAgreementText()
        // Enables btn_next at exactly 11 characters. Format is checked separately with
        // StringUtils.isMobile on click.
        RxTextView.textChanges(view!!.findViewById(R.id.et_login_phone))
                .subscribe {
                    view!!.findViewById<Button>(R.id.btn_next).isEnabled = it.length == 11
                }
        // Mirrors the hidden code field into four single-character boxes. For example, "73" fills
        // boxes 1 and 2 with "7" and "3" and clears 3 and 4. Length 0, or any length above 4,
        // clears all four boxes.
        RxTextView.textChanges(view!!.findViewById(R.id.et_check_code))
                .subscribe {
                    when (it.length) {
                        1 -> {
                            view!!.findViewById<TextView>(R.id.tv_sms_code1).text = it
                            view!!.findViewById<TextView>(R.id.tv_sms_code2).text = ""
                            view!!.findViewById<TextView>(R.id.tv_sms_code3).text = ""
                            view!!.findViewById<TextView>(R.id.tv_sms_code4).text = ""
                        }
                        2 -> {
                            view!!.findViewById<TextView>(R.id.tv_sms_code1).text = it.subSequence(0, 1)
                            view!!.findViewById<TextView>(R.id.tv_sms_code2).text = it.subSequence(1, 2)
                            view!!.findViewById<TextView>(R.id.tv_sms_code3).text = ""
                            view!!.findViewById<TextView>(R.id.tv_sms_code4).text = ""
                        }
                        3 -> {
                            view!!.findViewById<TextView>(R.id.tv_sms_code1).text = it.subSequence(0, 1)
                            view!!.findViewById<TextView>(R.id.tv_sms_code2).text = it.subSequence(1, 2)
                            view!!.findViewById<TextView>(R.id.tv_sms_code3).text = it.subSequence(2, 3)
                            view!!.findViewById<TextView>(R.id.tv_sms_code4).text = ""
                            // At three characters the button reads resend again, so deleting the
                            // fourth digit turns login back into resend.
                            view!!.findViewById<Button>(R.id.btn_login).text = "重新发送"
                        }
                        4 -> {
                            view!!.findViewById<TextView>(R.id.tv_sms_code1).text = it.subSequence(0, 1)
                            view!!.findViewById<TextView>(R.id.tv_sms_code2).text = it.subSequence(1, 2)
                            view!!.findViewById<TextView>(R.id.tv_sms_code3).text = it.subSequence(2, 3)
                            view!!.findViewById<TextView>(R.id.tv_sms_code4).text = it.subSequence(3, 4)
                            // Four characters enable login and stop the countdown, so its ticks no
                            // longer overwrite the button text.
                            view!!.findViewById<Button>(R.id.btn_login).isEnabled = true
                            view!!.findViewById<Button>(R.id.btn_login).text = "登录"
                            subscription?.dispose()
                        }
                        else -> {
                            view!!.findViewById<TextView>(R.id.tv_sms_code1).text = ""
                            view!!.findViewById<TextView>(R.id.tv_sms_code2).text = ""
                            view!!.findViewById<TextView>(R.id.tv_sms_code3).text = ""
                            view!!.findViewById<TextView>(R.id.tv_sms_code4).text = ""
                        }
                    }
                }
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // A QQAuthEvent carries the token. The fragment loads it into tencent, then fetches the QQ
        // profile to get a nickname before asking the server whether this QQ openId is already
        // bound.
        RxBus.getInstance().addDisposable(this, RxBus.getInstance().observe(QQAuthEvent::class.java)
                .subscribeWith(object : DelegatingObserver<QQAuthEvent>() {
                    override fun handle(event: QQAuthEvent) {
                        tencent?.openId = event.openId
                        tencent?.setAccessToken(event.access_token, event.expires)
                        qqOpenId = event.openId
                        mActivity.showLoading()
                        val qqToken = tencent?.qqToken
                        val mInfo = UserInfo(activity, qqToken)
                        mInfo.getUserInfo(object : IUiListener {
                            override fun onComplete(response: Any?) {
                                // The response is cast straight to JSONObject. A missing
                                // "nickname" key throws inside the try and shows the retry toast
                                // instead of calling requestWechatAuth.
                                val json = response as JSONObject
                                try {
                                    qqNickname = json.getString("nickname")
                                    // loginType is set before the request so the wechatAuthResult
                                    // listener treats the reply as QQ. The openId goes in the
                                    // fourth argument.
                                    loginType = 2
                                    (viewModel as PersonViewModel?)?.requestWechatAuth(loginType, "", "", event.openId)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    ToastUtils.show(context, "QQ登录授权错误，请重试")
                                }

                            }

                            // An error from the QQ user-info call shows the retry toast;
                            // cancellation only dismisses the loading indicator.
                            override fun onError(e: UiError) {
                                mActivity.dismissLoading()
                                ToastUtils.show(context, "QQ登录授权错误，请重试")
                            }

                            override fun onCancel() {
                                mActivity.dismissLoading()
                            }
                        })
                    }
                }))
        // A WeChat event carries only an auth code. wechatLogin turns it into a user, which
        // arrives through wechatUserResult.
        RxBus.getInstance().addDisposable(this, RxBus.getInstance().observe(WechatAuthEvent::class.java)
                .subscribeWith(object : DelegatingObserver<WechatAuthEvent>() {
                    override fun handle(event: WechatAuthEvent) {
                        mActivity.showLoading()
                        (viewModel as PersonViewModel?)?.wechatLogin(event.code)
                    }
                }))
        RxBus.getInstance().addDisposable(this, RxBus.getInstance().observe(WeiBoAuthEvent::class.java)
                .subscribeWith(object : DelegatingObserver<WeiBoAuthEvent>() {
                    // Weibo supplies openId and nickname directly, so no profile call is needed.
                    // The openId goes in the third argument of requestWechatAuth with loginType 3.
                    override fun handle(event: WeiBoAuthEvent) {
                        weiboOpenId = event.openId
                        weiboNickname = event.nickname
                        mActivity.showLoading()
                        loginType = 3
                        (viewModel as PersonViewModel?)?.requestWechatAuth(loginType, "", event.openId, "")
                    }
                }))
    }

    override fun createViewModel(): BasePresenter {
        return newPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as PersonViewModel?)?.smsCodeResult,
                object : ValueListener<Any> {
                    override fun accept(action: Any) {
                        // interval emits 0 to 59 after take(60), and map shifts each value to 1 to
                        // 60. The first tick disables the button and shows 59 seconds left. The
                        // tick at 60 shows 0, then re-enables the button with the plain resend
                        // label.
                        subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                                .take(60)
                                .map { increaseTime -> increaseTime + 1 }
                                .compose(SchedulerTransformers.ioSchedulers())
                                .subscribe { increaseTime ->
                                    if (increaseTime == 1L) {
                                        view!!.findViewById<Button>(R.id.btn_login).isEnabled = false
                                    }
                                    view!!.findViewById<Button>(R.id.btn_login).text = String.format("重新发送(%1\$ss)", 60 - increaseTime)
                                    if (increaseTime == 60L) {
                                        view!!.findViewById<Button>(R.id.btn_login).isEnabled = true
                                        view!!.findViewById<Button>(R.id.btn_login).text = "重新发送"
                                    }
                                }
                        // Registers the countdown with addDisposable so it is disposed with the
                        // other subscriptions.
                        addDisposable(subscription)
                        mActivity.dismissLoading()
                        ToastUtils.show(context, "验证码已发送")
                    }
                })
        observeData((viewModel as PersonViewModel?)?.wechatAuthResult,
                object : ValueListener<WechatAuthEntity> {
                    override fun accept(action: WechatAuthEntity) {
                        // Status 2 goes on to loadUserInfo with the returned user_token. Any other
                        // status asks the user to bind a phone number. For QQ and Weibo, the
                        // identity is then copied into the pending fields read by register. WeChat
                        // needs no copy because wechatOpenId is already set when wechatUserResult
                        // arrives.
                        if (loginType == 1) {
                            if (action.status == 2) {
                                (viewModel as PersonViewModel?)?.loadUserInfo(action.user_token)
                            } else {
                                mActivity.dismissLoading()
                                ToastUtils.show(context, "请填写手机号进行绑定")
                            }
                        } else if (loginType == 2) {
                            if (action.status == 2) {
                                (viewModel as PersonViewModel?)?.loadUserInfo(action.user_token)
                            } else {
                                mActivity.dismissLoading()
                                ToastUtils.show(context, "请填写手机号进行绑定")
                                pendingQqOpenId = qqOpenId
                                pendingQqNickname = qqNickname
                            }
                        } else if (loginType == 3) {
                            if (action.status == 2) {
                                (viewModel as PersonViewModel?)?.loadUserInfo(action.user_token)
                            } else {
                                mActivity.dismissLoading()
                                ToastUtils.show(context, "请填写手机号进行绑定")
                                pendingWeiboOpenId = weiboOpenId
                                pendingWeiboNickname = weiboNickname
                            }
                        }
                    }
                })
        observeData((viewModel as PersonViewModel?)?.wechatUserResult,
                object : ValueListener<WechatUserEntity> {
                    override fun accept(action: WechatUserEntity) {
                        // The WeChat profile marks the flow as type 1 and checks its openid in the
                        // second argument. The same openid and nickname are kept for a later phone
                        // registration.
                        loginType = 1
                        (viewModel as PersonViewModel?)?.requestWechatAuth(loginType, action.openid, "", "")
                        wechatOpenId = action.openid
                        wechatNickname = action.nickname
                    }
                })
        // A value here finishes the login: loading is dismissed and the page is left.
        observeData((viewModel as PersonViewModel?)?.objectValue,
                object : ValueListener<Any> {
                    override fun accept(action: Any) {
                        mActivity.dismissLoading()
                        exitPage()
                    }
                })
        // Messages from the view model are shown as toasts, and the code field is cleared. The
        // textChanges handler then empties all four digit boxes, because length 0 falls to its
        // else branch.
        observeData((viewModel as PersonViewModel?)?.stringValue,
                object : ValueListener<String> {
                    override fun accept(action: String) {
                        mActivity.dismissLoading()
                        ToastUtils.show(context, action)
                        view!!.findViewById<EditText>(R.id.et_check_code).setText("")
                    }
                })
    }
}
