/*
 * Holds the full details of one order as an immutable data class, which gives value equality, copy
 * and toString over every listed property.
 */
package com.priratec.hundredmetres.model

/**
 * Every property except the Int status is a nullable String, including the price, dates and times,
 * so readers must handle null and do any parsing themselves.
 */
data class OrderInfoEntity(
    val create_at: String?,
    val order_number: String?,
    val short_identifier: String?,
    val school_id: String?,
    val school_name: String?,
    val station_id: String?,
    val station_name: String?,
    val house_id: String?,
    val house_name: String?,
    val storey: String?,
    val storey_alias: String?,
    val hostel_id: String?,
    val hostel_name: String?,
    val hostel_alias: String?,
    val name: String?,
    val tel: String?,
    val area: String?,
    val address: String?,
    val take_code: String?,
    val take_img: String?,
    val pay_price: String?,
    val deliver_time: String?,
    val dispatch_date: String?,
    val dispatch_time: String?,
    val status: Int
)
