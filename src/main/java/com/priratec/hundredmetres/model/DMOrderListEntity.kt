/*
 * Groups order packages under one house and storey; num, arr, type and expand are var, so they can
 * change after construction.
 */
package com.priratec.hundredmetres.model

import java.util.ArrayList

data class DMOrderListEntity(
        val school_id: String?,
        val house_id: String?,
        val house_name: String?,
        val storey: String?,
        val storey_alias: String?,
        var num: Int,
        var arr: ArrayList<OrderPackageEntity>?,
        val status: Int,
        var type: Int,
        var expand: Boolean
)
