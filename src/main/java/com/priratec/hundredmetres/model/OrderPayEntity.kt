package com.priratec.hundredmetres.model

/**
 * 支付方式消息
 */
data class OrderPayEntity(
    val orderNO : String?,
    val aliPay: String?,
    val wxPay : WXPayEntity?
)
