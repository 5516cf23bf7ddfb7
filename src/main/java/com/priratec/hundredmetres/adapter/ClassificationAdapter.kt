/*
 * Shows a list of strings, one per row, in the rv_classification_name text view, and hands each
 * row's holder and position to an optional OnItemClickListener set through setListener.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import java.util.ArrayList

class ClassificationAdapter(context: Context, list: ArrayList<String>?, layoutRes: Int) : BaseAdapter<String>(context, list, layoutRes) {
    interface OnItemClickListener {
        fun onItemClick(viewHolder: BaseViewHolder?, position: Int)
    }

    override fun convert(viewHolder: BaseViewHolder?, s: String?, position: Int) {
        viewHolder?.setText(R.id.rv_classification_name, s)
        // The listener is called from convert, next to the text binding, so it runs whenever
        // convert runs for a row rather than on a tap; with no listener set it is skipped.
        listener?.onItemClick(viewHolder, position)
    }

    private var listener: OnItemClickListener? = null

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
