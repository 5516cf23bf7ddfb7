/*
 * Pairs a station and a house, each by nullable id and name, plus a goods floor.
 */
package com.priratec.hundredmetres.model

data class PlansListEntity(
    val station_id: String?,  //驿站id
    val station_name: String?,  //驿站名称
    val house_id: String?,
    val house_name: String?,
    val storey: String?//商品摆放楼层
)
