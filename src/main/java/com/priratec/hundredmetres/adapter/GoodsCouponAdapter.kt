/*
 * Binds coupon product rows and switches each row between two layouts depending on whether the
 * record has yijuhua text. With it, the row shows a promotion line and uses reserve_price as the
 * main price. Without it, the row shows the formatted goods_price along with the sales count, the
 * circle view and the struck original price.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.widget.textview.PriceFormatter

/**
 * 优惠券商品适配器
 */
class GoodsCouponAdapter(
    context: Context,
    data: ArrayList<GoodsByCategoryEntity>,
    layoutId: Int
) :
    BaseAdapter<GoodsByCategoryEntity>(context, data, layoutId) {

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
        // goods_price!! throws for a null entity or null price, and toFloat throws if the text is
        // not a number. Both branches below set tv_goods_price again.
        holder?.setText(R.id.tv_goods_price, PriceFormatter.formatPrice(entity?.goods_price!!.toFloat()))
        holder?.setText(R.id.tv_reserve_price, "￥" + entity?.reserve_price)
        val tv_reserve_price = holder?.getView<TextView>(R.id.tv_reserve_price)
        //中划线
        tv_reserve_price?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        holder?.setText(R.id.tv_coupon_money, entity?.coupon_money + "元")
        holder?.setText(R.id.tv_goods_sales, "已售" + entity?.goods_sales)
        val tv_zhe_price = holder?.getView<TextView>(R.id.tv_goods_remakes)
        val tv_juanhoujia = holder?.getView<TextView>(R.id.tv_juanhoujia)
        val tv_goods_sales = holder?.getView<TextView>(R.id.tv_goods_sales)
        val rl_circle_view = holder?.getView<RelativeLayout>(R.id.rl_circle_view)
        val tv_goods_price = holder?.getView<TextView>(R.id.tv_goods_price)
        // This looks up the same view id as tv_reserve_price above.
        val tv_reserve_price2 = holder?.getView<TextView>(R.id.tv_reserve_price)
        // TextUtils.isEmpty is true for null or zero-length text, so a record without yijuhua
        // takes the else branch. For example, yijuhua "X" shows "X;拍下半价", hides sales, the circle
        // view and the struck price, and shows reserve_price as the main price.
        if (!TextUtils.isEmpty(entity?.yijuhua)) {
            tv_zhe_price?.setVisible(true)
            tv_zhe_price?.text = entity?.yijuhua + ";拍下半价"
            tv_juanhoujia?.text = "¥"
            tv_goods_sales?.setVisible(false)
            rl_circle_view?.setVisible(false)
            tv_reserve_price2?.setVisible(false)
            tv_goods_price?.text = entity?.reserve_price

        } else {
            // Every view toggled in the first branch is set back here. A row bound earlier in the
            // promotion layout is therefore fully reset when it is rebound with a plain coupon
            // record.
            tv_zhe_price?.setVisible(false)
            tv_juanhoujia?.text = "券后价¥"
            tv_goods_sales?.setVisible(true)
            rl_circle_view?.setVisible(true)
            tv_reserve_price2?.setVisible(true)
            tv_goods_price?.text = PriceFormatter.formatPrice(entity?.goods_price!!.toFloat())
        }
    }
}
