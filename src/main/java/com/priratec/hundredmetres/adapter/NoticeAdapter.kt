/*
 * Binds each notice string to the title text of a marquee row through MarqueeAdapter's convert
 * hook.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.widget.marqueelayout.MarqueeAdapter

class NoticeAdapter(context: Context, data: ArrayList<String>, layoutId: Int) : MarqueeAdapter<String>(context, data, layoutId) {
    override fun convert(viewHolder: BaseViewHolder, item: String, position: Int) {
        viewHolder.setText(R.id.tv_notice_title,item)
    }
}
