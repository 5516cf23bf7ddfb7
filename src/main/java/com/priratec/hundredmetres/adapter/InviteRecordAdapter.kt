/*
 * Shows one invite record per row: the username, a finished or unfinished label from order_status,
 * and a claim button from receive_status. Button clicks pass the record id to the listener set by
 * setOnRecordReceiveListener.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.InviteRecordEntity

class InviteRecordAdapter(context: Context, data: ArrayList<InviteRecordEntity>, layoutId: Int) :
        BaseAdapter <InviteRecordEntity>(context, data, layoutId) {

    private var listener: OnRecordReceiveListener? = null

    override fun convert(viewHolder: BaseViewHolder?, item: InviteRecordEntity?, position: Int) {
        viewHolder?.setText(R.id.tv_invite_record_tel, item?.username)
        // Only 0 counts as unfinished. Null or any other value shows as finished.
        viewHolder?.setText(R.id.tv_invite_record_status, if (item?.order_status == 0) "未完成" else "已完成")
        val button: TextView? = viewHolder?.getView(R.id.btn_invite_record_receive)
        val receive = item?.receive_status
        // Only 0 shows the claim state. Null or any other value shows as already claimed.
        if (receive==0){
            button?.text="领取"
            button?.background = mContext.resources.getDrawable(R.drawable.list_invite_receive)
        }else{
            button?.text="已领取"
            button?.background = mContext.resources.getDrawable(R.drawable.list_invite_received)
        }
        // The click is forwarded whatever the claim state, so a claimed record still reaches the
        // listener.
        button?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onReceiveClick(item?.id)
            }
        })
    }

    fun setOnRecordReceiveListener(listener: OnRecordReceiveListener) {
        this.listener = listener
    }

    interface OnRecordReceiveListener {
        fun onReceiveClick(id: Int?)
    }
}
