/*
 * Fills a category goods list item from one entity: it loads the image, shows name, raw current
 * price, yuan-prefixed original price, coupon amount and a sold count, then draws a line through
 * the original price. convert is called by the base adapter per bound position.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.GoodsByCategoryEntity

class GoodsByCategoryAdapter5(context: Context,
                              data: ArrayList<GoodsByCategoryEntity>,
                              layoutId: Int
) : BaseAdapter<GoodsByCategoryEntity>(context, data, layoutId) {

    override fun convert(viewHolder: BaseViewHolder?, entity: GoodsByCategoryEntity?, position: Int) {
        viewHolder?.loadImage(
                R.id.iv_goods_pic,
                entity?.goods_img,
                R.drawable.default_image_place,
                10,
                true,
                true,
                true,
                true
        )
        viewHolder?.setText(R.id.tv_goods_name, entity?.goods_name)
        // Here the current price goes in as the field value itself, with no currency sign or
        // PriceFormatter step, unlike the flash-sale adapter.
        viewHolder?.setText(R.id.tv_goods_price, entity?.goods_price)
        viewHolder?.setText(R.id.tv_reserve_price, "￥" + entity?.reserve_price )
        viewHolder?.setText(R.id.tv_coupon_money, entity?.coupon_money + "元")
        viewHolder?.setText(R.id.tv_goods_sales, "已售" + entity?.goods_sales)


        // Set on every bind so reused holders keep the strike-through; the assignment leaves only
        // that flag on the paint.
        val tvReservePrice: TextView? = viewHolder?.getView(R.id.tv_reserve_price) as TextView?
        //中间横线
        tvReservePrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }
}
