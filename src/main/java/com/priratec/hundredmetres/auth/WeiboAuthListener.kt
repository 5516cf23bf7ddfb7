package com.priratec.hundredmetres.auth

import android.content.Context
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WbAuthListener
import com.sina.weibo.sdk.common.UiError
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.model.event.WeiBoAuthEvent

/**
 * Turns a Weibo authorization into a WeiBoAuthEvent on RxBus (uid and screen name), or into a
 * toast on failure.
 */
class WeiboAuthListener(private val context: Context?) : WbAuthListener {

    override fun onComplete(token: Oauth2AccessToken) {
        RxBus.getInstance().post(WeiBoAuthEvent(token.uid, token.screenName))
    }

    override fun onError(error: UiError) {
        LogUtil.e("onError: code:" + error.errorCode + ", msg:" + error.errorMessage + ", detail:" + error.errorDetail)
        ToastUtils.show(context, "微博登录错误，请重试")
    }

    override fun onCancel() {
        ToastUtils.show(context, "微博登录取消")
    }
}
