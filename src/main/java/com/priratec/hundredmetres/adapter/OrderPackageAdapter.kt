/*
 * Binds one parcel row per entry for an order list whose status and orderType are fixed for the
 * whole adapter, so every row shows the same buttons and labels and only the parcel fields differ.
 * convert uses those two values to decide which buttons are visible and what the right button
 * says. It enables the right button only when the parcel's button_status is 1. Clicks go to the
 * single listener set through setOnPackageActionListener, and with no listener set they do
 * nothing.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.OrderPackageEntity
import com.priratec.hundredmetres.setVisible

/**
 *
 *@功能描述: 包裹自适应器
 */
class OrderPackageAdapter(
        context: Context, data: ArrayList<OrderPackageEntity>, layoutId: Int,
        val status: Int, val orderType:Int
) : BaseAdapter<OrderPackageEntity>(context, data, layoutId) {

    /**
     * The click handlers read this field when a button is clicked, not when the row binds, so
     * setting it after binding still takes effect.
     */
    private var listener:OnPackageActionListener? = null

    fun setOnPackageActionListener(listener: OnPackageActionListener) {
        this.listener = listener
    }


    override fun convert(viewHolder: BaseViewHolder, item: OrderPackageEntity, position: Int) {


        val tvTakeName = viewHolder.getView(R.id.tv_take_name) as TextView
        // The recipient line shows only at status 1.
        if (status == 1) {
            tvTakeName.setVisible(true)
        } else {
            tvTakeName.setVisible( false)
        }

        // For example, orderType 3 shows the left button at status 3 and 4, but the right button
        // below only at status 4.
        val btnMenuLeftVisible =
                when {
                    orderType == 1 && status == 1 -> true
                    orderType == 2 && status in 1..2 -> true
                    orderType == 3 && status in 3..4 -> true
                    orderType == 0 && status == 1 -> true
                    else -> false
                }

        val btnMenuRightVisible =
                when {
                    orderType == 1 && status == 1 -> true
                    orderType == 2 && status in 1..2 -> true
                    orderType == 3 && status == 4 -> true
                    orderType == 0 && status == 1 -> true
                    else -> false
                }

        viewHolder.setText(R.id.tv_take_number,"代拿编号  "+item.short_identifier)
        viewHolder.setText(R.id.tv_take_code,"取件码   "+item.take_code)
        viewHolder.setText(R.id.tv_take_name,"收件人 "+item.name)

        viewHolder.setVisible(R.id.btn_menu_left, btnMenuLeftVisible)
        viewHolder.setText(R.id.btn_menu_left,"联系单主")
        viewHolder.setVisible(R.id.btn_menu_right,btnMenuRightVisible)
        // A visible right button stays disabled unless button_status is 1.
        viewHolder.setEnabled(R.id.btn_menu_right,item.button_status==1)

        // Status 1 gives 分拣 for every orderType, and any status and type pair not listed gives an
        // empty label.
        viewHolder.setText(R.id.btn_menu_right, when {
            status == 1 -> "分拣"
            status == 2 && orderType == 2 -> "运输"
            status == 3 && orderType == 3 -> "配送"
            status == 4 && orderType == 3 -> "完成"
            else -> ""
        })

        viewHolder.setOnClickListener(R.id.btn_menu_left, object : View.OnClickListener {
            override fun onClick(view: View?) {
               listener?.onContactOwner(item)
            }
        })
        viewHolder.setOnClickListener(R.id.btn_menu_right, object : View.OnClickListener {
            override fun onClick(view: View?) {
                // These branches follow the label choice above, so the action fired matches the
                // text shown, and status 1 calls onSort whatever the orderType.
                when {
                    status == 1 -> listener?.onSort(item)
                    orderType == 2 && status == 2 -> listener?.onTransport(item)
                    orderType == 3 && status == 3 -> listener?.onDeliver(item)
                    orderType == 3 && status == 4 -> listener?.onComplete(item)
                    else -> {

                    }
                }
            }
        })
    }

    interface OnPackageActionListener {

        fun onSort(item: OrderPackageEntity)

        fun onTransport(item: OrderPackageEntity)

        fun onDeliver(item: OrderPackageEntity)

        fun onComplete(item: OrderPackageEntity)

        fun onContactOwner(item: OrderPackageEntity)

    }

}
