/*
 * Binds category names into rows and hands each bound row and its position to an optional listener
 * set through setListener.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.widget.RelativeLayout
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.MarketCategoryEntity

/**
 * 商城分类适配器
 */
class MarketCategoryAdapter3(
    context: Context,
    data: ArrayList<MarketCategoryEntity>,
    layoutId: Int
) :
    BaseAdapter<MarketCategoryEntity>(context, data, layoutId) {

    private var listener: CategoryItemClickListener? = null

    override fun convert(holder: BaseViewHolder?, entity: MarketCategoryEntity?, i: Int) {
        holder?.setText(R.id.rv_classification_name, entity?.name)
        val ll_chose_select = holder?.getView<RelativeLayout>(R.id.rl_chose_select)
        // The listener is called during binding, not on a tap, so it runs every time a row is
        // bound. It does nothing until setListener has been called.
        listener?.onItemClick(holder,i)
    }

    fun setListener(listener: CategoryItemClickListener) {
        this.listener = listener
    }


    interface CategoryItemClickListener {
        fun onItemClick(holder: BaseViewHolder?, position: Int)
    }
}
