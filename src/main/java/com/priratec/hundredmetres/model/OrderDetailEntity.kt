/*
 * Read-only snapshot of one order's details; every text field, price included, may be null, while
 * pay_type, type and status are non-null integers.
 */
package com.priratec.hundredmetres.model

/**
 * Generated equals and hashCode compare all sixteen fields.
 */
data class OrderDetailEntity(
        val id: String?,
        val create_at: String?,
        val order_number: String?,
        val short_identifier: String?,
        val station_name: String?,
        val name: String?,
        val tel: String?,
        val address: String?,
        val take_code: String?,
        val take_img: String?,
        val pay_price: String?,
        val deliver_time: String?,
        val start_delivery_time: String?,
        val pay_type: Int,
        val type: Int,
        val status: Int
)
