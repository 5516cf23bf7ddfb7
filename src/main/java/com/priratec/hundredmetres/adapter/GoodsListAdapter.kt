/*
 * Binds a goods list entity into an item: image, name, a price whose currency sign is drawn
 * smaller, a coupon line and a sales count that switches to units of ten thousand for large
 * values.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.formatMoney
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.GoodsListEntity

/**
 * 商品分类展示适配器
 */

class GoodsListAdapter(context: Context,
                          data: ArrayList<GoodsListEntity>,
                          layoutId: Int) : BaseAdapter<GoodsListEntity>(context, data, layoutId){

    override fun convert(viewHolder: BaseViewHolder, item: GoodsListEntity, position: Int) {
        viewHolder.loadImage(R.id.iv_goods_image,
                item.goods_img,
                R.drawable.default_image_place,
                8,
                true,
                true,
                false,
                false
                )
        viewHolder.setText(R.id.tv_goods_name, item.goods_name)
        // The span covers only index 0 to 1, so just the leading ¥ is drawn at 65% size and the
        // digits keep full size.
        var s1 = SpannableString("¥${item.price}")
        s1.setSpan(
                RelativeSizeSpan(0.65f),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        viewHolder.setText(R.id.tv_goods_price, s1)
        viewHolder.setText(R.id.tv_coupon_money, "券    " + item.card_money + "元" )
        val sales = item.sales
        // Sales above 10000 are divided by 10000.0 and get the 万 suffix, e.g. 25000 becomes
        // formatMoney(2.5) plus 万; exactly 10000 is not greater and prints as 10000.
        viewHolder.setText(R.id.tv_goods_sales, "已售" + if (sales > 10000) "${formatMoney(sales / 10000.0)}万" else sales.toString())

    }
}
