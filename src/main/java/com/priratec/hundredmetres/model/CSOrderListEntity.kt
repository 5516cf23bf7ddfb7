/*
 * School and house pair with a mutable count and type code, plus an optional OrderBuildingEntity
 * list.
 */
package com.priratec.hundredmetres.model

data class CSOrderListEntity (val school_id: String?,
                              val house_id: String?,
                              val house_name: String?,
                              var num: Int,
                              val arr: ArrayList<OrderBuildingEntity>?,
                              var  type: Int)
