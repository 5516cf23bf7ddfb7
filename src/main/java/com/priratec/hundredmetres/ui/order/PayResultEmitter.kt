/*
 * Turns WxPayManager payment callbacks into items on an RxJava stream. Each outcome emits an
 * HttpResult with a fixed message, a fixed code and null data.
 */
package com.priratec.hundredmetres.ui.order

import com.priratec.hundredmetres.WxPayManager
import com.priratec.hundredmetres.model.HttpResult

import io.reactivex.ObservableEmitter

class PayResultEmitter(private val emitter: ObservableEmitter<HttpResult<Any>>) : WxPayManager.PayCallback {
    /**
     * Code 0 means success, and each other outcome uses its own negative code: -1 error, -2
     * cancel, -4 denied, -9 unknown.
     */
    override fun onSuccess() {
        HttpResult<Any>("支付成功", 0,null).apply {
            emitter.onNext(this)
        }
    }

    /**
     * The callback's code argument is not passed on, so every error emits -1.
     */
    override fun onError(code: Int) {
        HttpResult<Any>("支付失败，请重试", -1,null).apply {
            emitter.onNext(this)
        }
    }

    override fun onDenied() {
        HttpResult<Any>("支付拒绝", -4,null).apply {
            emitter.onNext(this)
        }
    }

    override fun onCancel() {
        HttpResult<Any>("支付取消", -2,null).apply {
            emitter.onNext(this)
        }
    }

    override fun onUnknown() {
        HttpResult<Any>("支付返回", -9,null).apply {
            emitter.onNext(this)
        }
    }
}
