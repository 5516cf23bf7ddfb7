/*
 * Pairs a mutable Int id with a mutable non-null name string.
 */
package com.priratec.hundredmetres.model

data class BaiMiCategoryEntity(
        var id: Int,
        var name: String
)
