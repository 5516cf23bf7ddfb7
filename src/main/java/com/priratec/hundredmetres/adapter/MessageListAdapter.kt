/*
 * Shows one message per row with its time and content. Every row gets the same heading, chosen by
 * the adapter-wide messageType rather than by the item.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.MessageListEntity
import java.util.ArrayList

/**
 * 消息列表 Adapter
 */
class MessageListAdapter(context: Context, data: ArrayList<MessageListEntity>, layoutId: Int)
    : BaseAdapter<MessageListEntity>(context, data, layoutId) {

    /**
     * The value 1 shows "系统消息" on every row, and any other value shows "订单消息". Rows already bound
     * keep the old heading until they are bound again.
     */
    private var messageType = 1

    override fun convert(viewHolder: BaseViewHolder, item: MessageListEntity, position: Int) {
        viewHolder.setText(R.id.tv_message_type, if (messageType == 1) "系统消息" else "订单消息")
        viewHolder.setText(R.id.tv_message_time, item.create_at)
        viewHolder.setText(R.id.tv_message_content, item.content)
    }

    fun setMessageType(type: Int) {
        this.messageType = type
    }
}
