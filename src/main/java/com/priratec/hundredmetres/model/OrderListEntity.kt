/*
 * Holds one order's summary as an immutable data class with value equality over all of its
 * properties.
 */
package com.priratec.hundredmetres.model

/**
 * status, type and kind are non-null Ints, and every other property, phone numbers included, is a
 * nullable String.
 */
data class OrderListEntity(
    val id: String?,
    val create_at: String?,
    val orderno: String?,
    val order_number: String?,
    val short_identifier: String?,
    val shop_name: String?,
    val goods_name: String?,
    val goods_img: String?,
    val transport_realname: String?,
    val transport_tel: String?,
    val delivery_realname: String?,
    val delivery_tel: String?,
    val station_name:String?,
    val station_tel: String?,
    val status: Int,
    val type: Int,
    val kind: Int
)
