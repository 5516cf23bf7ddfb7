/*
 * Carries a video URL and a customer phone, either possibly null.
 */
package com.priratec.hundredmetres.model

data class TeachingVideoEntity(
    var url: String?,
    var customer_tel: String?
)
