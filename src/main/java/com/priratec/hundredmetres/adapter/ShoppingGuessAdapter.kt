/*
 * Binds one recommended goods entry to each row: the image, name, current price, struck-through
 * reserve price, coupon amount and sales count. The base adapter calls convert for each row.
 * convert asks isValidUrl whether the image address can be loaded as it is or needs a scheme added
 * first.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Paint
import android.util.Patterns
import android.webkit.URLUtil
import android.widget.TextView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.ShoppingGuessEntity
import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList

/**
 * 猜你喜欢
 */
class ShoppingGuessAdapter(context: Context, data: ArrayList<ShoppingGuessEntity>, layoutId: Int)
    : BaseAdapter<ShoppingGuessEntity>(context, data, layoutId) {

    /**
     * 判断url是否合法
     */
    private fun isValidUrl(url: String?): Boolean {
        // The URL object is thrown away and is built only so that an unparsable string ends in the
        // catch and returns false. URLUtil and Patterns.WEB_URL must both accept the whole string
        // too.
        try {
            URL(url)
            return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()
        } catch (e: MalformedURLException) {
            return false
        }

    }

    override fun convert(h: BaseViewHolder?, entity: ShoppingGuessEntity?, position: Int) {
        if (isValidUrl(entity?.goods_img)) {
            h?.loadImage(R.id.iv_goods_pic, entity?.goods_img, R.drawable.default_image_place, 10, true, true, true, true)
        } else {
            h?.loadImage(R.id.iv_goods_pic, "https:" + entity?.goods_img, R.drawable.default_image_place, 10, true, true, true, true)
        }
        h?.setText(R.id.tv_goods_name, entity?.goods_name)
        h?.setText(R.id.tv_goods_price, entity?.goods_price)

        h?.setText(R.id.tv_reserve_price, "￥" + entity?.reserve_price)

        val tv = h?.getView<TextView>(R.id.tv_reserve_price)
        val paint = tv?.paint
        paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG

        h?.setText(R.id.tv_coupon_money, entity?.coupon_money.toString() + "元")

        h?.setText(R.id.tv_goods_sales, "已售" + entity?.goods_sales)

    }
}
