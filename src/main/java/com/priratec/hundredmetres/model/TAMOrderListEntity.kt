/*
 * Groups order buildings under a school, station and house, with a mutable count and type.
 */
package com.priratec.hundredmetres.model

data class TAMOrderListEntity(
        val school_id: String?,
        val station_id: String?,
        val house_id: String?,
        val house_name: String?,
        var num: Int,
        val arr: ArrayList<OrderBuildingEntity>?,
        var type: Int
)
