/*
 * Holds one shared WeChat pay session. init stores the API handle, a request object and the order
 * data. startPay copies the order fields into the request, keeps the callback and sends the
 * request. notifyResult later turns the returned code into one callback call. Until init has run,
 * wxApi is null, so startPay sends nothing.
 */
package com.priratec.hundredmetres

import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.priratec.hundredmetres.model.WXPayEntity

class WxPayManager private constructor() {
    private var wxApi: IWXAPI? = null
    private var payRequest: PayReq? = null
    private var payEntity: WXPayEntity? = null
    private var callback: PayCallback? = null

    /**
     * Code 0 means success, -1 error (the code is passed on), -2 cancel and -4 denied; any other
     * code goes to onUnknown. Nothing happens if startPay has not stored a callback yet.
     */
    fun notifyResult(errCode: Int) {
        if (callback != null) {
            when (errCode) {
                0 -> callback!!.onSuccess()
                -1 -> callback!!.onError(errCode)
                -2 -> callback!!.onCancel()
                -4 -> callback!!.onDenied()
                else -> callback!!.onUnknown()
            }
        }
    }

    /**
     * The callback is stored before sending so that notifyResult can reach it. Each field is
     * copied only when init gave a request; a null payEntity leaves every copied field null.
     */
    fun startPay(callback: PayCallback) {
        this.callback = callback
        if (payRequest != null) {
            payRequest!!.appId = payEntity?.appid
        }
        if (payRequest != null) {
            payRequest!!.partnerId = payEntity?.partnerid
        }
        if (payRequest != null) {
            payRequest!!.prepayId = payEntity?.prepayid
        }
        if (payRequest != null) {
            payRequest!!.packageValue = payEntity?.packageX
        }
        if (payRequest != null) {
            payRequest!!.nonceStr = payEntity?.noncestr
        }
        if (payRequest != null) {
            payRequest!!.timeStamp = payEntity?.timestamp
        }
        if (payRequest != null) {
            payRequest!!.sign = payEntity?.sign
        }
        wxApi?.sendReq(payRequest)
    }

    fun init(payEntity: WXPayEntity?, payReq: PayReq, iwxapi: IWXAPI?) {
        this.payRequest = payReq
        this.payEntity = payEntity
        this.wxApi = iwxapi
    }

    companion object {
        private var instance: WxPayManager? = null
            /**
             * Creates the instance on first read and returns the same one afterwards. JvmName is
             * needed because this getter's default JVM name would clash with getInstance below.
             */
            @JvmName("instanceOrNew") get() {
                if (field == null) {
                    field = WxPayManager()
                }
                return field
            }

        fun getInstance():

                WxPayManager? {
            return WxPayManager.instance
        }
    }

    interface PayCallback {
        fun onSuccess()
        fun onError(errCode: Int)
        fun onDenied()
        fun onCancel()
        fun onUnknown()
    }
}
