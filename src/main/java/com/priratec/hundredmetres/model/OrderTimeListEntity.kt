/*
 * Holds three nullable, reassignable time strings: dispatch, delivery start and delivery end.
 */
package com.priratec.hundredmetres.model

data class OrderTimeListEntity(
    var dispatch_time: String?,
    var start_delivery_time: String?,
    var end_delivery_time: String?
)
