/*
 * Fills each category row with its name and image, and passes a tap on the row layout to one
 * OnMenuClickListener along with the category's cid and name. The listener is registered through
 * setMenuClickListener. Until one is set, taps do nothing.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.MarketCategoryEntity
import java.util.ArrayList

/**
 * 超市分类 Adapter
 */
class MarketCategoryAdapter2(context: Context, data: ArrayList<MarketCategoryEntity>, layoutId: Int)
    : BaseAdapter<MarketCategoryEntity>(context, data, layoutId) {

    private var menuClickListener: OnMenuClickListener? = null

    override fun convert(h: BaseViewHolder?, item: MarketCategoryEntity?, position: Int) {
        h?.setText(R.id.tv_menu_name, item?.name)
        h?.loadImage(R.id.iv_other_menu_image, item?.img, R.drawable.default_img)


        // A new click handler is set each time a row is bound, so a recycled view reports the item
        // it shows now. The listener is read at tap time, so one registered after binding still
        // receives taps.
        h?.getView<RelativeLayout>(R.id.rl_menu)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (menuClickListener != null) {
                    menuClickListener?.onMenuClick(item!!.cid, item.name)
                }
            }
        })
    }

    fun setMenuClickListener(listener: OnMenuClickListener) {
        menuClickListener = listener
    }

    interface OnMenuClickListener {
        fun onMenuClick(id: Int, name: String?)
    }
}
