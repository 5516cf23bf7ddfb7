/*
 * RxJava consumer that removes an OrderListEntity from the caller's list in place, but only when
 * the reply reports success.
 */
package com.priratec.hundredmetres.ui.order

import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.OrderListEntity

import io.reactivex.functions.Consumer

class RemoveListOrderOnSuccess<T>(
    private val list:ArrayList<OrderListEntity>,
    private val entity:OrderListEntity):Consumer<Any?>{
    override fun accept(result: Any?) {
        // A null or non-HttpResult argument throws at this cast.
        removeOrderOnSuccess(result as HttpResult<Any>)
    }

    fun removeOrderOnSuccess(result: HttpResult<Any>) {
        if (result.isSuccess){
            // Only the first equal element is removed, and nothing changes if it is absent.
            list.remove(entity)
        }
    }
}
