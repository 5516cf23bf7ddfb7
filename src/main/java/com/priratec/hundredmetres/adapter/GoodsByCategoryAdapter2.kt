/*
 * Binds one row per goods entry in a category list, setting the picture, the name, a formatted
 * price, a struck-through reserve price with a ￥ prefix, the coupon amount followed by 元, and the
 * sales count inside a fixed phrase.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.widget.textview.PriceFormatter

/**
 *
 *@功能描述: 根据分类获取商品列表
 */
class GoodsByCategoryAdapter2(context: Context, data: ArrayList<GoodsByCategoryEntity>, layoutId: Int) : BaseAdapter<GoodsByCategoryEntity>(context, data, layoutId) {
    override fun convert(viewHolder: BaseViewHolder?, entity: GoodsByCategoryEntity?, position: Int) {
        viewHolder?.loadImage(R.id.iv_goods_pic,entity?.goods_img,R.drawable.default_image_place,10,true,true,true,true)
        viewHolder?.setText(R.id.tv_goods_name,entity?.goods_name)
        // The !! throws if the entity or its goods_price is null, so every row needs a price that
        // toFloat can parse.
        viewHolder?.setText(R.id.tv_goods_price, PriceFormatter.formatPrice(entity?.goods_price!!.toFloat()))
        viewHolder?.setText(R.id.tv_reserve_price,"￥"+entity?.reserve_price)
        val tvReservePrice = viewHolder?.getView(R.id.tv_reserve_price) as TextView?
        if (tvReservePrice != null) {
            // Assigning flags replaces every other paint flag with strike-through alone rather
            // than adding to them.
            tvReservePrice.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }
        viewHolder?.setText(R.id.tv_coupon_money,entity?.coupon_money+"元")
        viewHolder?.setText(R.id.tv_goods_sales,"全天疯抢"+entity?.goods_sales+"件")
    }
}
