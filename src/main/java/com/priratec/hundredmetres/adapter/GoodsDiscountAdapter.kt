/*
 * Shows a discounted goods item: image, name, yuan-prefixed current and original prices, discount
 * value, sold count, and a struck-through original price. Each call to convert fills one recycled
 * holder from one entity.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.GoodsByCategoryEntity

class GoodsDiscountAdapter(context: Context,
                          data: ArrayList<GoodsByCategoryEntity>,
                          layoutId: Int
) : BaseAdapter<GoodsByCategoryEntity>(context, data, layoutId) {

    override fun convert(viewHolder: BaseViewHolder?, entity: GoodsByCategoryEntity?, position: Int) {
        viewHolder?.loadImage(R.id.iv_goods_pic, entity?.goods_img, R.drawable.default_image_place, 10, true, true, true, true)
        viewHolder?.setText(R.id.tv_goods_name, entity?.goods_name)
        viewHolder?.setText(R.id.tv_goods_price, "￥" + entity?.goods_price )
        viewHolder?.setText(R.id.tv_reserve_price, "￥" + entity?.reserve_price )
        // The coupon slot is reused to show the discount value followed by 折 rather than a coupon
        // amount.
        viewHolder?.setText(R.id.tv_coupon_money, entity?.discount + "折")
        viewHolder?.setText(R.id.tv_goods_sales, "已售" + entity?.goods_sales )

        // Runs after the text is set and on every bind, so recycled holders always get the line.
        val tvReservePrice: TextView? = viewHolder?.getView(R.id.tv_reserve_price) as TextView?
        //中间横线
        tvReservePrice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG

    }
}
