/*
 * Pairs a mutable list of goods entries with a mutable list of play entries.
 */
package com.priratec.hundredmetres.model

import java.util.ArrayList

data class TbPanicBuyingEntity(
    var info: ArrayList<GoodsByCategoryEntity>,
    var play: ArrayList<TbPanicPlayEntity>
)
