/*
 * Shows each entry's keywords as the only text in its row.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.SearchInterfaceEntity

/**
 *
 *@功能描述: 搜索界面搜索记录和热搜榜适配器
 */

class SearchInterfaceAdapter(context: Context, data: ArrayList<SearchInterfaceEntity>, layoutId: Int) : BaseAdapter<SearchInterfaceEntity>(context, data, layoutId) {
    override fun convert(viewHolder: BaseViewHolder?, entity: SearchInterfaceEntity?, position: Int) {
        // A null holder leaves the row unbound, while a null entity passes a null text to setText.
        if (viewHolder != null) {
            viewHolder.setText(R.id.tv_search_interface,entity?.keywords)
        }
    }

}
