/*
 * Pairs two non-null, mutable integer counts in one data class.
 */
package com.priratec.hundredmetres.model

data class OrderCardInfoEntity(
    var reach_num: Int,
    var draw_num: Int
)
