/*
 * Fills each completed-order row with the station, building, completion time, pickup number and
 * take code, and labels the row's button as a delete button. A tap passes the row's entity to the
 * OnOrderDeleteListener registered through setDeleteListener. The adapter itself never changes its
 * data.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.view.View
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.OrderCompleteEntity
import java.util.ArrayList

/**
 * 订单完成页面 Adapter
 */
class OrderCompleteAdapter(context: Context, data: ArrayList<OrderCompleteEntity>, layoutId: Int)
    : BaseAdapter<OrderCompleteEntity>(context, data, layoutId) {

    private var deleteListener: OnOrderDeleteListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: OrderCompleteEntity, position: Int) {
        viewHolder.setText(R.id.tv_station_name, item.station_name)
        viewHolder.setText(R.id.tv_building_name, item.house_name)
        viewHolder.setText(R.id.tv_order_time, item.complete_at)
        viewHolder.setText(R.id.tv_take_number, "代拿编号  " + item.short_identifier)
        viewHolder.setText(R.id.tv_take_code, "取件码  " + item.take_code)
        viewHolder.setText(R.id.btn_order_menu, "删除")


        // The listener is read when the button is tapped, not when the row is bound, so one set
        // after binding still receives taps. Until one is set, taps are ignored.
        viewHolder.setOnClickListener(R.id.btn_order_menu, object : View.OnClickListener {
            override fun onClick(v: View?) {
                deleteListener?.onOrderDelete(item)
            }
        })
    }

    fun setDeleteListener(listener: OnOrderDeleteListener) {
        deleteListener = listener
    }

    interface OnOrderDeleteListener {
        fun onOrderDelete(order: OrderCompleteEntity)
    }

}
