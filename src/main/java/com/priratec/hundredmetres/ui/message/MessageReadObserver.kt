/*
 * Receives the result of marking a message read and only logs it: success at info level, failure
 * at error level with the message appended.
 */
package com.priratec.hundredmetres.ui.message

import com.renvafen.utils.LogUtil
import com.priratec.hundredmetres.api.ResultObserver

class MessageReadObserver : ResultObserver<Any>() {

    override fun onSuccess(any: Any?) {
        LogUtil.i("消息已读成功")
    }

    override fun onError(message: String?) {
        LogUtil.e("消息已读失败$message")
    }
}
