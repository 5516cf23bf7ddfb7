/*
 * Holds a completed order's details as read-only nullable strings; equality and copy come from the
 * data class.
 */
package com.priratec.hundredmetres.model

data class OrderCompleteEntity(
        val id: String?,
        val complete_at: String?,
        val short_identifier: String?,
        val station_name: String?,
        val house_name: String?,
        val take_code: String?,
        val take_img: String?
)
