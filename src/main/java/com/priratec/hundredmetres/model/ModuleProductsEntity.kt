/*
 * Holds one product record as a mutable data class.
 */
package com.priratec.hundredmetres.model

/**
 * Every field, price and sales values included, is a nullable String, so callers parse numbers
 * themselves.
 */
data class ModuleProductsEntity(
    var goods_id: String?,
    var goods_img: String?,
    var goods_name: String?,
    var goods_sales: String?,
    var reserve_price: String?,
    var goods_price: String?,
    var coupon_money: String?,
    var cid: String?,
    var category_name: String?,
    var goods_url: String?
)
