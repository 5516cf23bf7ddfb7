/*
 * RxJava consumer that removes one entity from the caller's list in place, but only when the reply
 * reports success.
 */
package com.priratec.hundredmetres.ui.order

import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.OrderCompleteEntity

import io.reactivex.functions.Consumer

class RemoveCompleteOrderOnSuccess<T>(
    private val list:ArrayList<OrderCompleteEntity>,
    private val entity: OrderCompleteEntity):Consumer<Any?>{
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
