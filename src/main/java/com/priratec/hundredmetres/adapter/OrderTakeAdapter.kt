/*
 * Renders rows of an order list. The delegate added in init claims orders of type 2 for the
 * take-order layout and binds them with bindTakeItem, while convert binds an order in the layout
 * given to the constructor. Both paths turn the numeric status into a Chinese label, show the
 * courier name for statuses 3 to 5, and send menu taps to OrderTakeListener. Taps do nothing until
 * setListener has been called.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.formatDateTime
import com.priratec.hundredmetres.model.OrderListEntity
import com.priratec.hundredmetres.parseDate
import java.util.ArrayList

class OrderTakeAdapter(context: Context, data: ArrayList<OrderListEntity>, layoutId: Int)
    : com.renvafen.adapter.recycler.BaseAdapter<OrderListEntity>(context, data, layoutId) {

    private var listener: OrderTakeListener? = null

    init {
        // Orders of type 2 are shown with the take-order layout
        addItemViewDelegate(object : com.renvafen.adapter.recycler.base.ItemViewDelegate<OrderListEntity>() {
            override fun getItemViewLayoutId(): Int = R.layout.list_item_order_take

            override fun isForViewType(entity: OrderListEntity?, position: Int): Boolean = entity?.type == 2

            override fun convert(holder: BaseViewHolder, t: OrderListEntity, position: Int) {
                bindTakeItem(holder, t)
            }
        })
    }

    private fun bindTakeItem(holder: BaseViewHolder, item: OrderListEntity) {
        holder.setText(R.id.tv_order_title, item.short_identifier)

        val status = item.status

        // Labels: 1 unsorted, 2 sorted, 3 in transit, 4 delivering, 5 completed, 7 cancelled,
        // anything else awaiting payment.
        holder.setText(R.id.tv_order_status, when (status) {
            1 -> "未分拣"
            2 -> "已分拣"
            3 -> "运输中"
            4 -> "配送中"
            5 -> "已完成"
            7 -> "已取消"
            else -> "待支付"
        })

        holder.setText(R.id.tv_order_time, "创建时间 ${parseDate(item.create_at)?.formatDateTime()}")

        // For status 3 the name is the transporter's; for 4 and 5 it is the delivery person's, so
        // status 4 shows "配送员" followed by delivery_realname.
        holder.setVisible(R.id.tv_delivery_name, 3 <= status && 5 >= status)
        holder.setText(R.id.tv_delivery_name, if (status == 3) "运输员" + item.transport_realname else "配送员" + item.delivery_realname)

        // The menu is hidden only for status 2. Other statuses offer cancel, except 3 to 5, which
        // offer a call.
        holder.setVisible(R.id.tv_order_menu, status != 2)
        holder.setText(R.id.tv_order_menu, when (status) {
            1 -> "取消订单"
            3, 4, 5 -> "拨打电话"
            else -> "取消订单"
        })
        // Uses the status captured at bind time, so the action always matches the label shown on
        // the button.
        holder.setOnClickListener(R.id.tv_order_menu, View.OnClickListener {
            when (status) {
                1 -> listener?.onCancel(item)
                3, 4, 5 -> listener?.onCall(item)
                else -> listener?.onCancel(item)
            }
        })
    }

    /**
     * Unlike bindTakeItem, the title is the shop name, and unknown statuses read as awaiting order
     * rather than awaiting payment.
     */
    override fun convert(viewHolder: BaseViewHolder, item: OrderListEntity, position: Int) {
        viewHolder.setText(R.id.tv_order_title, item.shop_name)

        val status = item.status
        viewHolder.setText(R.id.tv_order_status, when (status) {
            1 -> "未分拣"
            2 -> "已分拣"
            3 -> "运输中"
            4 -> "配送中"
            5 -> "已完成"
            7 -> "已取消"
            else -> "待下单"
        })

        val iv_from_mall = viewHolder.getView<ImageView>(R.id.iv_from_mall)
        if (item.kind == 1) {

        }

        // Kinds 1 to 5 each get their own marketplace badge; any other kind gets the generic mall
        // tag.
        iv_from_mall.background = mContext.resources.getDrawable(when (item.kind) {
            1 -> R.drawable.s_taobao
            2 -> R.drawable.s_jingdong
            3 -> R.drawable.s_pin
            4 -> R.drawable.s_wei
            5 -> R.drawable.s_suning
            else -> R.drawable.ic_order_mall_tag
        })

        viewHolder.loadImage(R.id.iv_goods_image, item.goods_img, R.drawable.default_image_place, 8)

        viewHolder.setText(R.id.tv_goods_name, item.goods_name)
        viewHolder.setText(R.id.tv_order_number, "订单编号 ${item.orderno}")
        viewHolder.setText(R.id.tv_order_time, "创建时间 ${item.create_at}")

        // TextUtils.isEmpty also covers null, so a missing identifier shows "暂无" (none yet).
        if (!TextUtils.isEmpty(item.short_identifier)) {
            viewHolder.setText(R.id.tv_take_number, "代拿编号 ${item.short_identifier}")
        } else {
            viewHolder.setText(R.id.tv_take_number, "代拿编号 暂无")
        }

        viewHolder.setVisible(R.id.tv_delivery_name, 3 <= status && 5 >= status)
        viewHolder.setText(R.id.tv_delivery_name, if (status == 3) "运输员" + item.transport_realname else "配送员" + item.delivery_realname)

        viewHolder.setVisible(R.id.tv_order_menu, status != 2)
        // For statuses outside 1 to 5, such as 0 or 7, this path offers a free take and calls
        // onFreeTake rather than onCancel.
        viewHolder.setText(R.id.tv_order_menu, when (status) {
            1 -> "取消订单"
            3, 4, 5 -> "拨打电话"
            else -> "免费代拿"
        })
        viewHolder.setOnClickListener(R.id.tv_order_menu, View.OnClickListener {
            when (status) {
                1 -> listener?.onCancel(item)
                3, 4, 5 -> listener?.onCall(item)
                else -> listener?.onFreeTake(item)
            }
        })
    }

    fun setListener(listener: OrderTakeListener) {
        this.listener = listener
    }

    interface OrderTakeListener {
        fun onCancel(item: OrderListEntity)

        fun onFreeTake(item: OrderListEntity)

        fun onCall(item: OrderListEntity)
    }
}
