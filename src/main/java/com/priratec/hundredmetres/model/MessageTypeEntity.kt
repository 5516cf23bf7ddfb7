package com.priratec.hundredmetres.model

/**
 * Holds nullable create_at and msg strings, a fixed status and a reassignable type.
 */
data class MessageTypeEntity(
    val create_at: String?,
    val msg: String?,
    val status: Int,
    var type: Int
)
