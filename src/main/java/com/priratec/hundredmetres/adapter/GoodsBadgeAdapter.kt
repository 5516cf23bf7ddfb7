/*
 * Binds one product record per list row: picture, name, current and original price, coupon amount,
 * sales count, shop name, and a platform icon chosen from the record's type.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Paint
import android.widget.ImageView
import android.widget.TextView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.GoodsByCategoryEntity

/**
 * 淘宝商品适配器
 */
class GoodsBadgeAdapter(
    context: Context,
    data: ArrayList<GoodsByCategoryEntity>,
    layoutId: Int
) :
    BaseAdapter<GoodsByCategoryEntity>(context, data, layoutId) {

    /**
     * The base adapter calls this once per row with that row's record. Every view write is
     * null-guarded, so a null holder skips everything. Text built with "+" from a null field shows
     * the word null, for example a null coupon_money gives null元.
     */
    override fun convert(holder: BaseViewHolder?, entity: GoodsByCategoryEntity?, i: Int) {
        holder?.loadImage(
            R.id.iv_goods_pic,
            entity?.goods_img,
            R.drawable.default_image_place,
            10,
            true,
            true,
            true,
            true
        )
        holder?.setText(R.id.tv_goods_name, entity?.goods_name)
        holder?.setText(R.id.tv_goods_price, "￥" + entity?.goods_price)
        holder?.setText(R.id.tv_reserve_price, "￥" + entity?.reserve_price)
        holder?.setText(R.id.tv_coupon_money, entity?.coupon_money + "元")
        holder?.setText(R.id.tv_goods_sales, "已售" + entity?.goods_sales)
        // Assigning flags replaces all of this paint's flags with strike-through alone rather than
        // adding it. Any other flag set on that paint is cleared.
        val tv_reserve_price = holder?.getView<TextView>(R.id.tv_reserve_price)
        //中划线
        tv_reserve_price?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        // Types 1, 2 and 3 pick the three platform drawables. Any other type, or a null entity,
        // leaves whatever background the view already has.
        val ll_baimi_type = holder?.getView<ImageView>(R.id.ll_baimi_type)
        //判断安放不同的平台图标
        if (entity != null && entity.type == 1) {
            ll_baimi_type?.background = mContext.resources.getDrawable(R.drawable.s_taobao)
        } else if (entity != null && entity.type == 2) {
            ll_baimi_type?.background = mContext.resources.getDrawable(R.drawable.s_jingdong)
        } else if (entity != null && entity.type == 3) {
            ll_baimi_type?.background = mContext.resources.getDrawable(R.drawable.s_pin)
        }
        holder?.setText(R.id.ll_baimi_shop_name, entity?.shop_name)
    }
}
