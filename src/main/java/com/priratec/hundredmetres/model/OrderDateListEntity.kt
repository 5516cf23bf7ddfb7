/*
 * Mutable record: a dispatch date, remarks and an optional list of strings.
 */
package com.priratec.hundredmetres.model

data class OrderDateListEntity(
        var dispatch_date: String?,
        var remarks: String?,
        var arr: ArrayList<String>?
)
