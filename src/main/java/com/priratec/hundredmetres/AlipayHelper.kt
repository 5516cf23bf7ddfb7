/*
 * Runs one payment for a fixed order string through the payment SDK's PayTask and reports the
 * outcome to a PayResultCallback. pay() wraps the blocking payV2 call in an Observable and reads
 * the status from PayResult. It then maps a small set of status strings onto the four callback
 * methods. Any other status produces no callback.
 */
package com.priratec.hundredmetres

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.PayTask
import com.renvafen.utils.LogUtil
import com.priratec.hundredmetres.base.SchedulerTransformers
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class AlipayHelper(context: Context, private val orderInfo: String) {
    /**
     * The cast means the constructor's context must be an Activity; any other Context throws a
     * ClassCastException while the helper is being built.
     */
    private val payTask: PayTask = PayTask(context as Activity)

    interface PayResultCallback {
        fun onPending()
        fun onCancel()
        fun onError(error: Int)
        fun onSuccess()
    }

    fun pay(callback: PayResultCallback) {
        // payV2 runs inside the Observable, so it runs on the scheduler that ioSchedulers
        // subscribes on and not on the caller of pay().
        Observable.create(ObservableOnSubscribe<String> { emitter: ObservableEmitter<String> ->
            payTask.payV2(orderInfo, true).run {
                val result = PayResult(this)
                LogUtil.i("resultInfo : ${result.resultInfo}")
                // A null status becomes an empty string, which matches no branch in
                // dispatchResult, so the callback is not called.
                emitter.onNext(result.resultStatus ?: "")
                emitter.onComplete()
            }
        }).compose(SchedulerTransformers.ioSchedulers()).safeSubscribe(object : Observer<String> {
            override fun onComplete() {
                LogUtil.i("支付执行完毕")
            }

            // The Disposable is not kept, so a running payment cannot be disposed from this class.
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(resultStatus: String) = dispatchResult(resultStatus)

            override fun onError(e: Throwable) = e.printStackTrace()

            private fun dispatchResult(resultStatus: String) {
                // Only five statuses are handled: 9000 goes to onSuccess, 6001 to onCancel, 8000
                // to onPending, and 4000 and 6002 to onError with 2 and 3; for example "6002"
                // calls onError(3).
                when (resultStatus) {
                    "9000" -> callback.onSuccess()
                    "4000" -> callback.onError(2)
                    "6001" -> callback.onCancel()
                    "6002" -> callback.onError(3)
                    "8000" -> callback.onPending()
                }
            }
        })
    }

}
