/*
 * Shows one school per row with its name and a check image whose selected state follows the item's
 * isSelected flag, and lets the caller empty the list.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.SchoolListEntity

/**
 *
 *@功能描述: 学校页面适配器
 */
class SchoolListAdapter (context: Context, data: ArrayList<SchoolListEntity>, layoutId: Int) : BaseAdapter<SchoolListEntity>(context,data,layoutId){
    override fun convert(viewHolder: BaseViewHolder, item: SchoolListEntity, position: Int) {

        viewHolder.setText(R.id.tv_school_name,item.school_name)
        // The flag is read on every bind, so a change to isSelected only shows once the row is
        // rebound.
        viewHolder.setSelected(R.id.iv_image_check,item.isSelected)

    }

    /** Empties the shown schools, e.g. while another area's schools load. */
    fun clear() {
        dataList.clear()
        notifyDataSetChanged()
    }

}
