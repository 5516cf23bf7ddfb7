/*
 * Binds one package row: its take number, pickup code and recipient, plus two buttons. Which
 * buttons are shown and what they do depend on role_type combined with order_type, which is read
 * as the status. The left button always reports onContactOwner. The right button's label and
 * callback come from one shared if-chain, so the text shown and the action taken stay in step.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.OrderPackageEntity
import com.priratec.hundredmetres.setVisible
import java.util.ArrayList

class PackageAdapter(context: Context, data: ArrayList<OrderPackageEntity>, layoutId: Int) : com.renvafen.adapter.recycler.BaseAdapter<OrderPackageEntity>(context, data, layoutId) {

    private var listener: PackageActionListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: OrderPackageEntity, position: Int) {
        val role = item.role_type
        val status = item.order_type

        val tv_take_name = viewHolder.getView<TextView>(R.id.tv_take_name)
        // The recipient line shows only for status 1.
        if (status == 1) {
            tv_take_name.setVisible(true)
        } else {
            tv_take_name.setVisible(false)
        }

        viewHolder.setText(R.id.tv_take_number, "代拿编号  ${item.short_identifier}")
        viewHolder.setText(R.id.tv_take_code, "取件码   ${item.take_code}")
        viewHolder.setText(R.id.tv_take_name, "收件人 ${item.name}")

        // Shown for role 1 or 4 at status 1, role 2 at status 1 to 2, and role 3 at status 3 to 4;
        // for example, role 3 at status 2 hides both buttons.
        viewHolder.setVisible(R.id.btn_menu_left, (role == 1 && status == 1) || (role == 2 && 1 <= status && 2 >= status) || (role == 3 && 3 <= status && 4 >= status) || (role == 4 && status == 1))
        viewHolder.setText(R.id.btn_menu_left, "联系单主")

        // Same rules as the left button.
        viewHolder.setVisible(R.id.btn_menu_right, (role == 1 && status == 1) || (role == 2 && 1 <= status && 2 >= status) || (role == 3 && 3 <= status && 4 >= status) || (role == 4 && status == 1))
        // The right button may be visible but disabled; it is enabled only when button_status is
        // 1.
        viewHolder.setEnabled(R.id.btn_menu_right, item.button_status == 1)

        // Status 1 always reads as sort, whatever the role. Role 2 at status 2 reads transport,
        // role 3 at status 3 deliver, role 3 at status 4 complete, and every other case an empty
        // label.
        viewHolder.setText(R.id.btn_menu_right, if (status == 1) "分拣"
        else if (role == 2 && status == 2) "运输"
        else if (role == 3 && status == 3) "配送"
        else if (role == 3 && status == 4) "完成"
        else "")


        viewHolder.setOnClickListener(R.id.btn_menu_left, View.OnClickListener { listener?.onContactOwner(item) })
        // Checks the cases in the same order as the label, and does nothing when the label is
        // empty.
        viewHolder.setOnClickListener(R.id.btn_menu_right, View.OnClickListener {
            if (status == 1) {
                listener?.onSort(item)
            } else if (role == 2 && status == 2) {
                listener?.onTransport(item)
            } else if (role == 3 && status == 3) {
                listener?.onDeliver(item)
            } else if (role == 3 && status == 4) {
                listener?.onComplete(item)
            }
        })
    }

    fun setListener(listener: PackageActionListener) {
        this.listener = listener
    }

    interface PackageActionListener {
        fun onContactOwner(item: OrderPackageEntity)

        fun onSort(item: OrderPackageEntity)

        fun onTransport(item: OrderPackageEntity)

        fun onDeliver(item: OrderPackageEntity)

        fun onComplete(item: OrderPackageEntity)
    }
}
