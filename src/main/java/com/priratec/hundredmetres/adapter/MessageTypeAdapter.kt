/*
 * Shows one message per row, taking both the icon and the heading from the item's own type, then
 * fills in its create_at time and msg text.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.MessageTypeEntity
import java.util.ArrayList

/**
 * 消息类型 Adapter
 */
class MessageTypeAdapter(context: Context, data: ArrayList<MessageTypeEntity>, layoutId: Int)
    : BaseAdapter<MessageTypeEntity>(context, data, layoutId) {

    override fun convert(viewHolder: BaseViewHolder, item: MessageTypeEntity, position: Int) {
        val type = item.type
        // Type 1 selects the system icon and heading. Every other value, including 0 or an unknown
        // code, falls through to the order icon and heading.
        viewHolder.setImageResource(R.id.iv_message_type, if (type == 1) R.drawable.list_message_system else R.drawable.list_message_order)
        viewHolder.setText(R.id.tv_message_type, if (type == 1) "系统消息" else "订单消息")
        viewHolder.setText(R.id.tv_message_time, item.create_at)
        viewHolder.setText(R.id.tv_message_content, item.msg)
    }
}
