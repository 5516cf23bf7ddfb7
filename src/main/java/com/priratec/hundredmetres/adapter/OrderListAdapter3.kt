/*
 * Shows delivery orders as expandable rows whose expand state is stored on each DMOrderListEntity.
 * Tapping the expand area of an order with no packages yet asks the listener to load them. Any
 * other tap flips the flag and refreshes the row through packageAdapter. An expanded row builds a
 * nested package list whose actions are forwarded to the listener together with the order's
 * house_id.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.DMOrderListEntity
import com.priratec.hundredmetres.model.OrderPackageEntity

/**
 * 快递单列表适配器
 */
class OrderListAdapter3(context: Context, data: ArrayList<DMOrderListEntity>, viewResId: Int) :
    BaseAdapter<DMOrderListEntity>(context, data, viewResId) {
    /**
     * Used only to redraw a row after a toggle. If it is left null, the flag still flips but
     * nothing is refreshed here.
     */
    var packageAdapter: RecyclerView.Adapter<*>? = null
    private var listener: OrderListener? = null

    override fun convert(viewHolder: BaseViewHolder, item: DMOrderListEntity, position: Int) {
        // Status 1 shows only storey_alias; any other status prefixes house_name to it.
        viewHolder.setText(
            R.id.tv_order_title,
            if (item.status == 1) item.storey_alias else item.house_name + item.storey_alias
        )
        // For example, num 2 with type 3 gives 2件运输中. Any type outside 1 to 4 falls through to
        // 已完成.
        viewHolder.setText(
            R.id.tv_order_status, item.num.toString() + '件' + when (item.type) {
                1 -> "未分拣"
                2 -> "已分拣"
                3 -> "运输中"
                4 -> "配送中"
                else -> "已完成"
            }
        )
        viewHolder.setImageResource(
            R.id.iv_image_expand,
            if (item.expand) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_next_blue
        )

        val list = item.arr
        val recyclerView = viewHolder.getView<RecyclerView>(R.id.rv_package_list)
        // The nested list appears only when the order is expanded and has at least one package. A
        // null or empty arr hides it.
        if (item.expand && list != null && list.isNotEmpty()) {
            recyclerView.visibility = View.VISIBLE
            recyclerView.isNestedScrollingEnabled = false

            // A new PackageAdapter and layout manager are created on every bind of an expanded
            // row.
            val packageListAdapter = PackageAdapter(mContext, list, R.layout.list_item_order_package)
            recyclerView.layoutManager = LinearLayoutManager(mContext)
            recyclerView.adapter = packageListAdapter
            // houseId is read once when this listener object is built, and it throws if the
            // order's house_id is null. onSort and onTransport do nothing. Deliver, complete and
            // contact-owner map to onPackageSelected, onPackageLongClick and onPackageClick.
            packageListAdapter.setListener(object : PackageAdapter.PackageActionListener {
                // 取自当前订单,而非包裹
                private val houseId = item.house_id!!

                override fun onSort(item: OrderPackageEntity) {
                }

                override fun onTransport(item: OrderPackageEntity) {
                }

                override fun onDeliver(item: OrderPackageEntity) {
                    listener?.onPackageSelected(houseId, item)
                }

                override fun onComplete(item: OrderPackageEntity) {
                    listener?.onPackageLongClick(houseId, item)
                }

                override fun onContactOwner(item: OrderPackageEntity) {
                    listener?.onPackageClick(item)
                }
            })
        } else {
            recyclerView.visibility = View.GONE
        }

        viewHolder.setOnClickListener(R.id.ll_order_expand, View.OnClickListener {
            // A collapsed order whose packages were never loaded only requests them, and expand
            // stays false here. Every other tap toggles expand, collapsing included, and redraws
            // this position.
            if (!item.expand && item.arr == null) {
                listener?.loadPackages(item)
            } else {
                item.expand = !item.expand
                packageAdapter?.notifyItemChanged(position)
            }
        })
    }

    fun setListener(listener: OrderListener) {
        this.listener = listener
    }

    interface OrderListener {
        fun loadPackages(order: DMOrderListEntity)

        /**
         * orderId receives the order's house_id, not an order id.
         */
        fun onPackageSelected(orderId: String, packageInfo: OrderPackageEntity)
        fun onPackageLongClick(orderId: String, packageInfo: OrderPackageEntity)

        fun onPackageClick(packageInfo: OrderPackageEntity)
    }
}
