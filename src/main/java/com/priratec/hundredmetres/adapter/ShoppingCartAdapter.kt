/*
 * Binds each shopping-cart entry: the goods picture, a store badge picked from the entry's type,
 * the store and goods names, the formatted and struck-through prices, and the coupon and sales
 * text. An image address that fails the URL check is loaded with an https: prefix. The nested
 * RecyclerView is hidden on a normal bind. On the last row, convert calls itself once with a
 * position past the list's end, which rebinds that row with the nested list visible.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.util.Patterns
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.ShoppingCartListEntity
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.widget.textview.PriceFormatter
import java.net.MalformedURLException
import java.net.URL

/**
 *ShoppingCartAdapter
 *@功能描述: 购物车适配器
 */
class ShoppingCartAdapter(context: Context, data: ArrayList<ShoppingCartListEntity>, layoutId: Int) : BaseAdapter<ShoppingCartListEntity>(context, data, layoutId) {

    /**
     * 验证URL
     *
     * @param url url链接
     * @return 是否合法
     */
    private fun isValidUrl(url: String?): Boolean {
        // An address passes only if java.net.URL parses it and both URLUtil.isValidUrl and the
        // WEB_URL pattern accept it, and a parse failure returns false.
        return try {
            URL(url)
            URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()
        } catch (e: MalformedURLException) {
            false
        }

    }

    override fun convert(viewHolder: BaseViewHolder?, entity: ShoppingCartListEntity?, position: Int) {
        if (isValidUrl(entity?.goods_img)) {
            viewHolder?.loadImage(R.id.iv_goods_pic, entity?.goods_img, R.drawable.default_image_place, 10, true, true, true, true)
        } else {
            viewHolder?.loadImage(R.id.iv_goods_pic, "https:" + entity?.goods_img, R.drawable.default_image_place, 10, true, true, true, true)
        }
        val ivShoppingImage = viewHolder?.getView(R.id.iv_shopping_store_img) as ImageView?
        if (ivShoppingImage != null) {
            // A type outside 1 to 5, or a null entity, keeps the default drawable as the badge.
            var backgroundImage = R.drawable.default_image_place
            val type = entity?.type

            when (type) {
                1 -> backgroundImage = R.drawable.s_taobao
                2 -> backgroundImage = R.drawable.s_jingdong
                3 -> backgroundImage = R.drawable.s_pin
                4 -> backgroundImage = R.drawable.s_wei
                5 -> backgroundImage = R.drawable.s_suning
            }

            ivShoppingImage.background = mContext.resources.getDrawable(backgroundImage)
        }


        viewHolder?.setText(R.id.tv_store_name, entity?.shop_name)
        viewHolder?.setText(R.id.tv_goods_name, entity?.goods_name)
        // The !! throws if the entity or its goods_price is null.
        viewHolder?.setText(R.id.tv_goods_price, PriceFormatter.formatPrice(entity?.goods_price!!.toFloat()))
        viewHolder?.setText(R.id.tv_reserve_price, "￥" + entity?.reserve_price)
        val tvReservePrice = viewHolder?.getView(R.id.tv_reserve_price) as TextView?
        if (tvReservePrice != null) {
            // Assigning flags replaces the other paint flags with strike-through alone.
            tvReservePrice.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
        }

        viewHolder?.setText(R.id.tv_coupon_money, entity?.coupon_money + "元")
        viewHolder?.setText(R.id.tv_goods_sales, "已售" + entity?.goods_sales)


        val recyclerView = viewHolder?.getView(R.id.rv_guest_shop_car) as RecyclerView?
        if (position > dataList.size) {
            recyclerView?.setVisible(true)
        } else {
            recyclerView?.setVisible(false)
        }
        //最后一项时再处理尾部
        if (position == dataList.size - 1) {
            // With 3 items, position 2 first hides the list, then this call passes 4, which is
            // greater than 3, so the list is shown, and since 4 is not 2 the recursion stops.
            convert(viewHolder, entity, dataList.size + 1)
        }


    }


}
