/*
 * Each list value is a drawable resource id, set directly as the row image.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R

class MenuImageAdapter(context: Context, data: ArrayList<Int>, layoutId: Int) : BaseAdapter<Int>(context, data, layoutId) {
    override fun convert(viewHolder: BaseViewHolder, value: Int, position: Int) {
        viewHolder.setImageResource(R.id.iv_menu_image,value)
    }
}
