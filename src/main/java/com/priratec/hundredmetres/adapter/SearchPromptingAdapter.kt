/*
 * Shows each suggestion entry's name as the only text in its row.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.SearchPromptingEntity

/**
 *
 *@功能描述: 搜索界面搜索提示适配器
 */
class SearchPromptingAdapter(context: Context, data: ArrayList<SearchPromptingEntity>, layoutId: Int)
    : BaseAdapter<SearchPromptingEntity>(context, data, layoutId) {
    override fun convert(viewHolder: BaseViewHolder?, entity: SearchPromptingEntity?, position: Int) {
        // A null holder skips binding, while a null entity hands setText a null name.
        if (viewHolder != null) {
            viewHolder.setText(R.id.tv_search_list_name,entity?.name)
        }
    }

}
