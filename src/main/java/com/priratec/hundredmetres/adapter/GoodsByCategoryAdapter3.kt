/*
 * Fills a product row from a GoodsByCategoryEntity: image, name, formatted price, struck-through
 * reserve price, coupon amount in yuan and goods_sales under a hot-recommend index label.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.TextView
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.widget.textview.PriceFormatter
import java.util.ArrayList

class GoodsByCategoryAdapter3(context: Context, data: ArrayList<GoodsByCategoryEntity>, layoutRes: Int) :
    BaseAdapter<GoodsByCategoryEntity>(context, data, layoutRes) {
    override fun convert(viewHolder: BaseViewHolder?, entity: GoodsByCategoryEntity?, position: Int) {
        viewHolder?.loadImage(R.id.iv_goods_pic, entity?.goods_img,
                R.drawable.default_image_place,10,
                true,true,true,true)
        viewHolder?.setText(R.id.tv_goods_name, entity?.goods_name)
        // goods_price is forced with !! before toFloat, so a null entity or a null price throws
        // here instead of being skipped like the other fields.
        viewHolder?.setText(R.id.tv_goods_price, PriceFormatter.formatPrice(entity?.goods_price!!.toFloat()))
        // String templates turn a null reserve_price into the text "null" after the yuan sign; the
        // same holds for coupon_money and goods_sales below.
        viewHolder?.setText(R.id.tv_reserve_price, "￥${entity?.reserve_price}")
        //删除线
        viewHolder?.getView<TextView>(R.id.tv_reserve_price)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        viewHolder?.setText(R.id.tv_coupon_money, "${entity?.coupon_money}元")
        viewHolder?.setText(R.id.tv_goods_sales, "热推指数${entity?.goods_sales}")
    }
}
