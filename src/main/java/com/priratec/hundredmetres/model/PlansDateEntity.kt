/*
 * Pairs a nullable arrangement date string with a non-null integer status.
 */
package com.priratec.hundredmetres.model

data class PlansDateEntity(
    val arrange_date: String?,
    val status: Int
)
