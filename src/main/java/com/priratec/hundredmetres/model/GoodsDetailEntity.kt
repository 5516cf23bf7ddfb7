/*
 * Holds one good's id, name, banner list, price strings and non-null integer sales count.
 */
package com.priratec.hundredmetres.model

import java.util.ArrayList

data class GoodsDetailEntity(
    val goods_id: String?,
    val goods_name: String?,
    val banner: ArrayList<String>?,
    val price: String?,
    val market_price: String?,
    val sales: Int
)
