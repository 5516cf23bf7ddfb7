/*
 * Fills each notice row with a fixed title that is the same for every item, plus the item's
 * create_at time and notice text. It keeps no state and handles no clicks.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.NoticeListEntity
import java.util.ArrayList

/**
 * 公告列表 Adapter
 */
class NoticeListAdapter(context: Context, data: ArrayList<NoticeListEntity>, layoutId: Int)
    : BaseAdapter<NoticeListEntity>(context, data, layoutId) {

    override fun convert(viewHolder: BaseViewHolder, item: NoticeListEntity, position: Int) {
        viewHolder.setText(R.id.tv_notice_title, "公告信息")
        viewHolder.setText(R.id.tv_notice_time, item.create_at)
        viewHolder.setText(R.id.tv_notice_content, item.notice)
    }
}
