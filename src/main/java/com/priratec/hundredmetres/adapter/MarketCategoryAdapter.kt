/*
 * Renders a category menu in which the last cell is always a fixed "more" entry, whatever data
 * sits in that slot. Every other cell shows its category name and image. Clicks on the last cell
 * go to onMoreClick; others pass the category's cid to onCategoryClick.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.MarketCategoryEntity

class MarketCategoryAdapter(context: Context, data: ArrayList<MarketCategoryEntity>, layoutId: Int) : BaseAdapter<MarketCategoryEntity>(context, data, layoutId) {
    private var listener: OnMenuClickListener? = null
    override fun convert(viewHolder: BaseViewHolder?, item: MarketCategoryEntity?, position: Int) {
        val imageView: ImageView? =viewHolder?.getView(R.id.iv_other_menu_image)
        // The last cell is found by comparing with the current list size. For a list of 8,
        // position 7 shows "more" and its item's name and image are never displayed.
        if (position== getDataList().size-1){
            viewHolder?.setText(R.id.tv_menu_name, "更多")
            imageView?.setBackground(mContext.resources.getDrawable(R.drawable.more))
        }else{
            viewHolder?.setText(R.id.tv_menu_name, item?.name)
            viewHolder?.loadImage(R.id.iv_other_menu_image, item?.img,R.drawable.default_img)
        }
        viewHolder?.getView<RelativeLayout>(R.id.rl_menu)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The position comes from bind time. If the list grows without a rebind, an
                // earlier last cell no longer counts as "more" when clicked.
                if (position== getDataList().size-1){
                    listener?.onMoreClick()
                }else{
                    // Throws if item is null.
                    listener?.onCategoryClick(item!!.cid)
                }
            }
        })
    }

    fun setOnMenuClickListener(listener: OnMenuClickListener) {
        this.listener = listener
    }

    interface OnMenuClickListener {
        fun onMoreClick()

        fun onCategoryClick(categoryId: Int)
    }
}
