/*
 * Mapping step that sets type 2 on every building in each TMOrderListEntity's arr, then sets the
 * entity itself to the constructor's type, changing the reply in place.
 */
package com.priratec.hundredmetres.ui.order

import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.OrderBuildingEntity
import com.priratec.hundredmetres.model.TMOrderListEntity

import io.reactivex.functions.Function

class SetTmOrderBuildingType<T,R>(private val type:Int):Function<T,R>{
    override fun apply(t: T):R  {
        return setTmOrderType(t as HttpResult<List<TMOrderListEntity>>) as R
    }

    fun setTmOrderType(result: HttpResult<List<TMOrderListEntity>>): HttpResult<List<TMOrderListEntity>> {
        result.data?.forEach {
            // Buildings here always get 2, while SetCsOrderType gives its buildings 1.
            it.arr?.let {arr->
                arr.forEach {building->
                    building.type = 2
                }
            }
            it.type = type
        }
        return result
    }
}
