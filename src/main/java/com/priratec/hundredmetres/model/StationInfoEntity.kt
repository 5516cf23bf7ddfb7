/*
 * Holds a station's personal, contact, area and name details as nullable strings, with front and
 * back ID card and license fields.
 */
package com.priratec.hundredmetres.model

data class StationInfoEntity(
        val realname: String?,
        val idcard: String?,
        val phone: String?,
        val alipay: String?,
        val area: String?,
        val area_code: String?,
        val area_detail: String?,
        val station_name: String?,
        val front_idcard: String?,
        val back_idcard: String?,
        val business_license: String?
)
