/*
 * Immutable holder for two integer statuses, a nullable username and an id.
 */
package com.priratec.hundredmetres.model

data class InviteRecordEntity(
    val order_status: Int,
    val receive_status: Int,
    val username: String?,
    val id: Int
)
