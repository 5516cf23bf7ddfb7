/*
 * Immutable holder for nullable id, create_at and content strings plus an is_read integer.
 */
package com.priratec.hundredmetres.model

data class MessageListEntity(
    val id: String?,
    val create_at: String?,
    val content: String?,
    val is_read: Int
)
