/*
 * Pairs a nullable list of goods entries with an integer status.
 */
package com.priratec.hundredmetres.model

import java.util.ArrayList

data class GoodsSearchEntity(
        val info: ArrayList<GoodsListEntity>?,
        val status: Int
)
