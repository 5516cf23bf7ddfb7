/*
 * Mapping step that sets the constructor's type on every DMOrderListEntity in a reply and returns
 * the same reply object.
 */
package com.priratec.hundredmetres.ui.order

import com.priratec.hundredmetres.model.DMOrderListEntity
import com.priratec.hundredmetres.model.HttpResult

import io.reactivex.functions.Function

class SetDmOrderType<T,R>(private val type:Int):Function<T,R>{
    override fun apply(t: T):R  {
        return setDmOrderType(t as HttpResult<List<DMOrderListEntity>>) as R
    }

    fun setDmOrderType(result: HttpResult<List<DMOrderListEntity>>): HttpResult<List<DMOrderListEntity>> {
        // Null data is skipped, so the reply passes through unchanged.
        result.data?.forEach {
            it.type = type
        }
        return result
    }
}
