/*
 * Fills one goods row from its entity: picture, name, price, original price shown struck through,
 * coupon amount with a currency suffix, and sold count with a prefix.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.GoodsByCategoryEntity

class GoodsAdapter(context: Context, data: ArrayList<GoodsByCategoryEntity>, layoutId: Int) : BaseAdapter<GoodsByCategoryEntity>(context, data, layoutId) {

    override fun convert(viewHolder: BaseViewHolder?, entity: GoodsByCategoryEntity?, position: Int) {
        viewHolder?.loadImage(R.id.iv_goods_pic,entity?.goods_img,R.drawable.default_image_place,8,true, true, true, true)
        viewHolder?.setText(R.id.tv_goods_name,entity?.goods_name)
        viewHolder?.setText(R.id.tv_goods_price,entity?.goods_price)
        // String concatenation turns a null entity field into the text "null".
        viewHolder?.setText(R.id.tv_reserve_price,"￥"+entity?.reserve_price)
        // The assignment leaves strike-through as the paint's only flag. It is reapplied on every
        // bind, so recycled rows keep it.
        viewHolder?.getView<TextView>(R.id.tv_reserve_price)?.paint?.flags= Paint.STRIKE_THRU_TEXT_FLAG
        viewHolder?.setText(R.id.tv_coupon_money,entity?.coupon_money + "元")
        viewHolder?.setText(R.id.tv_goods_sales,"已售"+entity?.goods_sales)
    }
}
