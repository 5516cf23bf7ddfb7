/*
 * Wraps a single string, declared non-null unlike most neighbouring model fields.
 */
package com.priratec.hundredmetres.model

data class OrderTakeInfoEntity(
    val str: String
)
