/*
 * Binds one flash-sale goods entity into a list item: it loads the goods image, then fills name,
 * formatted current price, yuan-prefixed original price, coupon amount and recent sales text, and
 * finally strikes through the original price. The base adapter supplies the data list and layout
 * and calls convert for each bound position.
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
 * 限时抢购适配器
 */

class FlashSaleAdapter(context: Context,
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
        // The current price string is turned into a float and passed through PriceFormatter,
        // whereas the original price is shown as raw text after the yuan sign.
        viewHolder?.setText(R.id.tv_goods_price, PriceFormatter.formatPrice(entity?.goods_price!!.toFloat()))
        viewHolder?.setText(R.id.tv_reserve_price, "￥" + entity?.reserve_price )
        // The original-price view is looked up after its text is set, and because this runs on
        // every bind, a recycled holder gets the strike-through again each time; assigning flags
        // replaces the paint's whole flag set with that one flag.
        val tvReservePrice: TextView? = viewHolder?.getView(R.id.tv_reserve_price) as TextView?
        //中间横线
        tvReservePrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        viewHolder?.setText(R.id.tv_coupon_money, entity?.coupon_money + "元")
        viewHolder?.setText( R.id.tv_goods_sales,"近两小时疯抢"+ entity?.goods_sales + "件")

    }
}
