/*
 * Describes one prize with its name, id, count and integer receive status.
 */
package com.priratec.hundredmetres.model

data class InvitePrizeEntity(
        val prize_name: String?,
        val id: Int,
        val num: Int,
        val receive_status: Int
)
