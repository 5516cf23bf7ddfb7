package com.priratec.hundredmetres.model

/**
 *猜你喜欢
 */
data class ShoppingGuessEntity(
        /**
         * 分类唯一标识
         */
        val cid: String?,
        /**
         * 一级目录名称
         */
        val category_name: String?,
        /**
         * 唯一标识
         */
        val goods_id: String?,
        /**
         * 商品图片
         */
        val goods_img: String?,
        /**
         * 商品名称
         */
        val goods_name: String?,
        /**
         * 优惠券金额
         */
        val coupon_money: String?,
        /**
         * 下单价
         */
        val reserve_price: String?,
        /**
         * 券后价
         */
        val goods_price: String?,
        /**
         * 销量
         */
        val goods_sales: String?,
        /**
         * 商品url
         */
        val goods_url: String?,
        /**
         * 优惠券开始生效时间
         */
        var coupon_start: String?,
        /**
         * 优惠券结束生效时间
         */
        var coupon_end: String?,
        /**
         * 其他
         */
        val supplier_code: String?
)
