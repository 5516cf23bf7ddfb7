/*
 * Shows each date entry's remarks in a row and passes every bound row and its position to a
 * listener set through setListener.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.OrderDateListEntity

class OrderDateAdapter(
    context: Context,
    list: java.util.ArrayList<OrderDateListEntity>?,
    layoutId: Int
) :
    BaseAdapter<OrderDateListEntity>(context,list, layoutId) {


    private var listener: DateItemClickListener? = null

    override fun convert(holder: BaseViewHolder?, entity: OrderDateListEntity?, i: Int) {
        holder?.setText(R.id.rv_classification_name, entity?.remarks)
        // Runs on each bind rather than on a click. With no listener set, the row only gets its
        // text.
        listener?.onItemClick(holder,i)
    }

    fun setListener(listener: DateItemClickListener) {
        this.listener = listener
    }

    interface DateItemClickListener {
        fun onItemClick(holder: BaseViewHolder?, position: Int)
    }

}
