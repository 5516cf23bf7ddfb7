/*
 * Maps a reply whose data is a string map into an HttpResult holding an OrderPayEntity, as an
 * RxJava mapping step. The type given at construction picks which keys are read, and the reply's
 * message and code pass through unchanged.
 */
package com.priratec.hundredmetres.ui.order

import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.OrderPayEntity
import com.priratec.hundredmetres.model.WXPayEntity

import io.reactivex.functions.Function

class BuildOrderPayResult<T,R>(private val type:Int,private val orderId:String):Function<T,R>{
    override fun apply(t: T): R {
        // The unchecked cast throws ClassCastException if the input is not an HttpResult.
        return buildOrderPay(t as HttpResult<Map<String,String>>) as R
    }

    fun buildOrderPay(result: HttpResult<Map<String, String>>): HttpResult<OrderPayEntity?> {
        var payEntity:OrderPayEntity? = null
        result.data?.let {
            // type 1 carries a single "param" string, type 2 carries WeChat pay parameters
            when(type){
                1->{
                    payEntity = OrderPayEntity(orderId,it["param"],null)
                }
                2->{
                    val wxPayEntity = WXPayEntity(it["package"],it["appid"],it["sign"],it["partnerid"],it["prepayid"],it["noncestr"],it["timestamp"])
                    payEntity = OrderPayEntity(orderId,null,wxPayEntity)
                }
            }
        }
        // If data is null or type is neither 1 nor 2, payEntity stays null and the reply carries
        // no payment data.
        return HttpResult(result.message,result.code,payEntity)
    }
}
