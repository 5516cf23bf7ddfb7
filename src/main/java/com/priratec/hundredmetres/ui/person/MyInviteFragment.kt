/*
 * Shows the user's invite QR code and shares their popularize_url through shareWebpageToWeChat.
 * The QR image is requested from the view model only after the enter animation ends, and it is
 * drawn when inviteUrlResult delivers its address. Each share button shows loading before calling
 * the share helper, passing 0 or 1 as its second argument. A false return from the helper ends the
 * loading right away; otherwise onSupportInvisible ends it.
 */
package com.priratec.hundredmetres.ui.person

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.shareWebpageToWeChat

@SuppressLint("SetTextI18n")
@Suppress("DEPRECATION")
class MyInviteFragment : MVVMFragment<PersonViewModel>(), View.OnClickListener {

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The request runs here rather than in initView, so it starts once the transition has
        // finished.
        viewModel?.loadInviteQrCode()
    }

    override fun initView(viewSaved: Bundle?) {

        setStatusBarColor(R.color.title_bar_color)

        view!!.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener { pop() }

        view!!.findViewById<FrameLayout>(R.id.fl_share_wechat).setOnClickListener(this)
        view!!.findViewById<FrameLayout>(R.id.fl_share_friends).setOnClickListener(this)
    }

    override fun createViewModel(): PersonViewModel {
        return PersonViewModel(mContext)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        // The delivered value is the image address handed to ToastUtils.loadImage for the QR view.
        observeData(viewModel?.inviteUrlResult, object : ValueListener<String> {
            override fun accept(value: String?) {
                ToastUtils.loadImage(mContext, view!!.findViewById<ImageView>(R.id.iv_qr_code), value, -1)
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {

            R.id.fl_share_wechat -> {
                mActivity.showLoading()
                // The two buttons differ only in the second argument, 0 here and 1 for
                // fl_share_friends.
                if (!shareWebpageToWeChat(mContext, 0,
                        UserSession.userInfo.popularize_url)) mActivity.dismissLoading()
            }

            R.id.fl_share_friends -> {
                mActivity.showLoading()
                if (!shareWebpageToWeChat(mContext, 1,
                        UserSession.userInfo.popularize_url)) mActivity.dismissLoading()
            }
        }
    }

    /**
     * The loading shown before sharing is dismissed here, when the share screen covers this
     * fragment, or in onClick when the share is not sent.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        mActivity.dismissLoading()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_invite
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
