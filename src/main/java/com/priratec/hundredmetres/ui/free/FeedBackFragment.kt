/*
 * Lets the user type feedback and submit it through PersonViewModel, and closes the screen once
 * the view model's objectValue emits. Both the title bar's left area and a successful submit pop
 * the fragment. Empty input only shows a toast and sends nothing.
 */
package com.priratec.hundredmetres.ui.free

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R.id as ViewIds
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.ui.person.PersonViewModel

class FeedBackFragment : MVVMFragment<PersonViewModel>(), View.OnClickListener {
    companion object Factory {
        /**
         * The arguments are an empty bundle, and the screen reads nothing from them.
         */
        fun newInstance(): FeedBackFragment {
            val bundle = Bundle()
            val fragment = FeedBackFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.fragment_feed_back

    override fun createViewModel(): PersonViewModel {
        return PersonViewModel(context)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        requireView().findViewById<AppTitleBar>(ViewIds.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        // The fragment itself handles the submit click in onClick.
        requireView().findViewById<Button>(ViewIds.btn_submit).setOnClickListener(this)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Any emission on objectValue is treated as success: a toast is shown and the screen pops.
        observeData(viewModel?.objectValue, ValueListener<Any> {
            ToastUtils.show(context, "反馈成功")
            pop()
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Empty text is rejected with a toast; otherwise the same text is passed to the view
            // model's verifyPhone call.
            R.id.btn_submit -> if (TextUtils.isEmpty(requireView().findViewById<EditText>(ViewIds.edit_feed_back).text.toString()))
                ToastUtils.show(activity, "请输入要反馈的内容")
            else viewModel?.verifyPhone(requireView().findViewById<EditText>(ViewIds.edit_feed_back).text.toString())
        }
    }
}
