/*
 * Groups order buildings under one station, with a fixed status and a mutable count, type and
 * flag.
 */
package com.priratec.hundredmetres.model

data class TMOrderListEntity(
        val station_id: String?,
        val station_name: String?,
        var num: Int,
        val arr: ArrayList<OrderBuildingEntity>?,
        val status: Int,
        var type: Int,
        var flag: Boolean
)
