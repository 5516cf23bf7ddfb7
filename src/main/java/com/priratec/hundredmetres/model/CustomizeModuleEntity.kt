/*
 * Immutable value holder pairing a numeric id with an optional image and name.
 */
package com.priratec.hundredmetres.model

data class CustomizeModuleEntity(
    val id: Int,
    val img: String?,
    val name: String?
)
