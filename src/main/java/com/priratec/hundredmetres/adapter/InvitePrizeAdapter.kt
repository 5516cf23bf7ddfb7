/*
 * Shows invite prize rows: the prize name, a condition built from the required invite count, and a
 * button whose label and background follow receive_status. Every button click passes the prize id
 * to the listener set by setOnPrizeReceiveListener.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.InvitePrizeEntity

class InvitePrizeAdapter(context: Context, data: ArrayList<InvitePrizeEntity>, layoutId: Int) :
        BaseAdapter<InvitePrizeEntity>(context, data, layoutId) {

    private var listener: OnPrizeReceiveListener? = null

    override fun convert(viewHolder: BaseViewHolder?, item: InvitePrizeEntity?, position: Int) {
        viewHolder?.setText(R.id.tv_prize_name, item?.prize_name)
        // If num is null, the condition text contains "null".
        viewHolder?.setText(R.id.tv_prize_conditions, "邀请累计" + item?.num.toString() + "人即可领取")
        val button: TextView? = viewHolder?.getView(R.id.btn_prize_receive)
        // Status 1 is unfinished with no background, 2 can be claimed, and 3 is already claimed.
        // Any other value leaves the button as a recycled view last set it.
        when (item?.receive_status) {
            1 -> {
                button?.text = "未完成"
                button?.background = null
            }
            2 -> {
                button?.text = "领取"
                button?.background = mContext.resources.getDrawable(R.drawable.list_invite_receive)
            }
            3 -> {
                button?.text = "已领取"
                button?.background = mContext.resources.getDrawable(R.drawable.list_invite_received)
            }
        }
        // The click is forwarded for every status, not only 2, so the listener must check the
        // state itself. The id is null when the item is null.
        button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onReceiveClick(item?.id)
            }
        })
    }

    fun setOnPrizeReceiveListener(listener: OnPrizeReceiveListener) {
        this.listener = listener
    }

    interface OnPrizeReceiveListener {
        fun onReceiveClick(id: Int?)
    }
}
