/*
 * Holds one notice record whose fields are all nullable Strings.
 */
package com.priratec.hundredmetres.model

data class NoticeListEntity(
    val id: String?,
    val create_at: String?,
    val notice: String?
)
