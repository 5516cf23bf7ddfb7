/*
 * Binds a phone number with an SMS code. Tapping the obtain-code label checks the number, shows
 * loading and asks the view model to send a code. When smsCodeResult fires, a 60-second countdown
 * locks that label. Submitting sends the phone and code to login. A value on objectValue closes
 * the screen, and a message on stringValue is shown as a toast. Each request shows the activity's
 * loading first, and each observer dismisses it.
 */
package com.priratec.hundredmetres.ui.person

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.utils.StringUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.base.ValueListener
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit

@SuppressLint("SetTextI18n", "CheckResult")
@Suppress("DEPRECATION")
class BindPhoneFragment : MVVMFragment<PersonViewModel>(), View.OnClickListener {

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // combineLatest emits only after both fields have emitted. textChanges emits the current
        // text on subscription, so the submit button's state is set at once and then follows each
        // edit. The button is enabled only while both raw texts are non-empty.
        val userNameObservable = RxTextView.textChanges(view!!.findViewById(R.id.et_user_phone))
        val checkCodeObservable = RxTextView.textChanges(view!!.findViewById(R.id.et_check_code))

        Observable.combineLatest(
                userNameObservable,
                checkCodeObservable,
                BiFunction<CharSequence, CharSequence, Boolean> { phone, code -> phone.isNotEmpty() && code.isNotEmpty() }
        ).subscribe { isValid -> view!!.findViewById<Button>(R.id.btn_submit).isEnabled = isValid }
    }

    override fun initView(viewSaved: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener { pop() }

        view!!.findViewById<TextView>(R.id.tv_obtain_code).setOnClickListener(this)
        view!!.findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
    }

    override fun createViewModel(): PersonViewModel {
        return PersonViewModel(mContext)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        // The interval starts at 0 and emits once a second. take(60) stops it after sixty ticks,
        // and the map shifts them to 1..60. Tick 1 disables the label. Each tick shows 60 minus
        // the tick, so tick 1 shows 59 and tick 60 shows 0. Tick 60 then re-enables the label and
        // swaps in the plain resend text.
        observeData(viewModel?.smsCodeResult, object : ValueListener<Any> {
            override fun accept(value: Any?) {
                // 发送倒计时
                val d = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(60)
                        .map { it + 1 }
                        .compose(SchedulerTransformers.ioSchedulers())
                        .subscribe { increaseTime ->

                            if (increaseTime == 1L) {
                                view!!.findViewById<TextView>(R.id.tv_obtain_code).isEnabled = false
                            }
                            view!!.findViewById<TextView>(R.id.tv_obtain_code).text = String.format("重新发送%1\$ss", 60 - increaseTime)
                            if (increaseTime == 60L) {
                                view!!.findViewById<TextView>(R.id.tv_obtain_code).isEnabled = true
                                view!!.findViewById<TextView>(R.id.tv_obtain_code).text = "重新发送"
                            }
                        }
                // Registering the countdown with the base class's disposables ties its lifetime to
                // the fragment's other subscriptions.
                addDisposable(d)

                mActivity.dismissLoading()
                ToastUtils.show(mContext, "验证码已发送")
            }
        })

        observeData(viewModel?.objectValue, object : ValueListener<Any?> {
            override fun accept(value: Any?) {
                mActivity.dismissLoading()
                ToastUtils.show(mContext, "绑定成功")
                pop()
            }
        })

        // A string on stringValue only ends the loading and shows the text, so the user stays here
        // and can retry.
        observeData(viewModel?.stringValue, object : ValueListener<String?> {
            override fun accept(value: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(mContext, value)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.tv_obtain_code -> {
                val phone = view!!.findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
                // The empty check runs first so a blank field gets its own prompt before the
                // format check in StringUtils.isMobile.
                if (phone.isEmpty()) {
                    ToastUtils.show(mContext, "请输入您的手机号码")
                } else if (!StringUtils.isMobile(phone)) {
                    ToastUtils.show(mContext, "请输入正确手机号码")
                } else {
                    mActivity.showLoading()
                    viewModel?.sendPhoneCode(phone)
                }
            }

            // No validation here: the submit button can only be tapped while both fields are
            // non-empty.
            R.id.btn_submit -> {
                val phone = view!!.findViewById<EditText>(R.id.et_user_phone).text.toString().trim()
                val checkCode = view!!.findViewById<EditText>(R.id.et_check_code).text.toString().trim()

                mActivity.showLoading()
                viewModel?.login(phone, checkCode)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_phone
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
