/*
 * Shows a withdrawal form. It reads the available balance and a remark from its arguments, tidies
 * the amount field as the user types, validates the amount on submit and passes it to
 * WalletViewModel.withdraw. A loading dialog opens on submit and is closed by whichever observer
 * fires: objectValue shows a toast and pops the screen, while stringValue shows the error text.
 * The balance and remark labels are filled once the enter animation ends.
 */
package com.priratec.hundredmetres.ui.wallet

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import com.jakewharton.rxbinding2.widget.RxTextView
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.formatMoney
import kotlinx.android.synthetic.main.fragment_withdraw.*

class WithdrawFragment : MVVMFragment<WalletViewModel>() {

    // Holds the available balance, and submitted amounts must not exceed it. Bundle.getDouble
    // returns 0.0 when the key is missing, and then every amount fails validation.
    private var withdrawMoney: Double = 0.0
    private var remark: String? = null

    override fun getLayoutId(): Int
        = R.layout.fragment_withdraw

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            pop()
        }
        // These keys must match the ones the caller put into the bundle passed to newInstance.
        withdrawMoney = arguments.getDouble("withdraw_money")
        remark = arguments.getString("withdraw_remark")

        // Turn a leading "." into "0." and clear input that starts with "00"
        RxTextView.textChanges(et_withdraw_money).subscribe { charSequence ->
            var s = charSequence.toString().trim()
            // Calling setText fires this subscriber again, but the new text (0. or empty) matches
            // neither branch. setSelection puts the cursor at the end.
            if (s.startsWith(".")) {
                et_withdraw_money.setText("0.")
                et_withdraw_money.setSelection("0.".length)
            } else if (s.startsWith("00")) {
                et_withdraw_money.setText("")
                et_withdraw_money.setSelection("".length)
            }
        }

        // Validates the amount against the balance. For example, with a balance of 100.0, the
        // inputs 0 and 150 are rejected while 100 and 0.01 pass.
        btn_submit.setOnClickListener {
            var s = et_withdraw_money.text.toString().trim()
            if (s.isEmpty()) {
                ToastUtils.show(context, "请输入提现金额")
                return@setOnClickListener
            }
            // The amount must be positive and not above the available balance
            if (s.toDouble() <= 0 || s.toDouble() > withdrawMoney) {
                ToastUtils.show(context, "请输入正确提现金额")
                return@setOnClickListener
            }
            // This dialog is closed only by one of the two observers registered in
            // onViewModelCreated.
            mActivity.showLoading()
            viewModel?.withdraw(s)
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        // The label prefix is five characters long, so index 5 is where the currency sign starts.
        val builder = SpannableStringBuilder("可提现余额¥${formatMoney(withdrawMoney)}")
        val colorSpan = CharacterStyle.wrap(ForegroundColorSpan(0xfff92c11.toInt()))
        // The span runs from the currency sign to the end of the text. SPAN_EXCLUSIVE_INCLUSIVE
        // means text appended at the end would also take the colour.
        builder.setSpan(colorSpan, 5, builder.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        tv_withdraw_money.text = builder
        // The dollar sign is inserted through a template so Kotlin does not read it as
        // interpolation, which leaves %1$s intact for String.format.
        tv_withdraw_tip.text = String.format("提示：%1${"$"}s", remark)
    }

    override fun createViewModel(): WalletViewModel {
        return WalletViewModel(context)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // On success, the loading dialog closes, a toast confirms the submission, and the fragment
        // pops itself.
        observeData(viewModel?.objectValue, ValueListener {
            mActivity.dismissLoading()
            ToastUtils.show(context, "提现提交成功")
            pop()
        })

        observeData(viewModel?.stringValue, ValueListener {
            mActivity.dismissLoading()
            ToastUtils.show(context, it)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        fun newInstance(args: Bundle): WithdrawFragment {
            val fragment = WithdrawFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
