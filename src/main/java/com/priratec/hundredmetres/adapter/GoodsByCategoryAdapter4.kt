/*
 * Binds goods cards in two modes, fixed by goodsType at construction. Type 4 swaps the sales, home
 * coupon and stock price views for a discount overlay, and every other type shows them and hides
 * the overlay. Name, prices, coupon amount and sales are filled the same way in both modes, and
 * the reserve price is struck through.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.GoodsByCategoryEntity

class GoodsByCategoryAdapter4(
    context: Context,
    data: ArrayList<GoodsByCategoryEntity>,
    layoutResId: Int,
    private var goodsType: Int
) : BaseAdapter<GoodsByCategoryEntity>(context, data, layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: GoodsByCategoryEntity?, position: Int) {

        val tvGoodsSales = helper?.getView<TextView>(R.id.tv_goods_sales)
        val rlHomeCoupon = helper?.getView<RelativeLayout>(R.id.rl_home_coupon)
        val tvStockPrice = helper?.getView<TextView>(R.id.tv_stock_price)
        val rlWPHCoupon = helper?.getView<RelativeLayout>(R.id.rl_wph_coupon)
        val tvWPHCouponMoney = helper?.getView<TextView>(R.id.tv_wph_coupon_money)

        if (goodsType == 4) {
            //唯品会商品优惠券蒙版
            tvGoodsSales?.visibility = View.INVISIBLE
            rlHomeCoupon?.visibility = View.INVISIBLE
            tvStockPrice?.visibility = View.GONE
            rlWPHCoupon?.visibility = View.VISIBLE
            // Shows the discount followed by 折: discount 8.5 gives "8.5折", and a null item renders
            // "null折".
            tvWPHCouponMoney?.text = "${item?.discount}折"
        } else {
            tvGoodsSales?.visibility = View.VISIBLE
            rlHomeCoupon?.visibility = View.VISIBLE
            tvStockPrice?.visibility = View.VISIBLE
            rlWPHCoupon?.visibility = View.GONE
        }
        helper?.loadImage(R.id.iv_goods_pic, item?.goods_img, R.drawable.default_image_place, 10, true, true,
            true, true)
        helper?.setText(R.id.tv_goods_name, item?.goods_name)
        helper?.setText(R.id.tv_goods_price, item?.goods_price)
        // String templates over a null item print "null", e.g. "￥null".
        helper?.setText(R.id.tv_reserve_price, "￥${item?.reserve_price}")
        helper?.setText(R.id.tv_coupon_money, "${item?.coupon_money}元")
        helper?.setText(R.id.tv_goods_sales, "已售${item?.goods_sales}")
        helper?.getView<TextView>(R.id.tv_reserve_price)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
    }
}
