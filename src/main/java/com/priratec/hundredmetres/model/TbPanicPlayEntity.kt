/*
 * Holds two nullable strings and an integer status for one play entry.
 */
package com.priratec.hundredmetres.model

data class TbPanicPlayEntity(
    var str: String?,
    var kind: String?,
    var status: Int
)
