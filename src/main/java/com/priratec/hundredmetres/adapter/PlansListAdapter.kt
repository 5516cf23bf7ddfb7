/*
 * Binds each plan entry as one row showing its station name and its house name in the building
 * field.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.PlansListEntity

/**
 *
 *@功能描述:关联站点和楼层适配器
 */
class PlansListAdapter(context: Context, data: ArrayList<PlansListEntity>, layoutId: Int) : BaseAdapter<PlansListEntity>(context, data, layoutId) {
    override fun convert(viewHolder: BaseViewHolder, item: PlansListEntity, position: Int) {
        // The fields are set as given, with no formatting or null handling here.
        viewHolder.setText(R.id.tv_station_name,item.station_name)
        viewHolder.setText(R.id.tv_building_name,item.house_name)
    }

}
