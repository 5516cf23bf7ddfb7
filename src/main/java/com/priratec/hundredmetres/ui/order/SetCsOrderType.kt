/*
 * Mapping step that sets the constructor's type on each CSOrderListEntity in a reply. It also
 * copies the entity's school_id, house_id and house_name onto every building in its arr and marks
 * those buildings type 1.
 */
package com.priratec.hundredmetres.ui.order

import com.priratec.hundredmetres.model.CSOrderListEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.OrderBuildingEntity

import io.reactivex.functions.Function

class SetCsOrderType<T,R>(private val type:Int):Function<T,R>{
    override fun apply(t: T): R  {
        return setCsOrderType(t as HttpResult<List<CSOrderListEntity>>) as R
    }

    fun setCsOrderType(result: HttpResult<List<CSOrderListEntity>>): HttpResult<List<CSOrderListEntity>> {
        result.data?.forEach {
            // An entity with a null arr only gets its type set, and null data returns the reply
            // untouched.
            it.arr?.let {arr->
                arr.forEach {building->
                    building.school_id = it.school_id
                    building.house_id = it.house_id
                    building.house_name = it.house_name
                    building.type = 1
                }
            }
            it.type = type
        }
        // The same reply object comes back, with its entities changed in place.
        return result
    }
}
