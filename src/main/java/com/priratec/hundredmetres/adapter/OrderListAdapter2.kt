/*
 * Binds each order group row: a title, a header of item count plus status label, and a nested list
 * of buildings. Each bind builds a new OrderBuildingAdapter and layout manager for the inner
 * RecyclerView and wires its clicks. Building and package events go to the single
 * OrderItemListener set through setListener.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.CSOrderListEntity
import com.priratec.hundredmetres.model.OrderBuildingEntity
import com.priratec.hundredmetres.model.OrderPackageEntity

class OrderListAdapter2(context: Context, data: ArrayList<CSOrderListEntity>, layoutResId: Int) : BaseAdapter<CSOrderListEntity>(context, data, layoutResId) {

    private var listener: OrderItemListener? = null

    fun setListener(listener: OrderItemListener) {
        this.listener = listener
    }

    override fun convert(helper: BaseViewHolder, item: CSOrderListEntity, position: Int) {
        helper.setText(R.id.tv_order_title, item.house_name)
        // type maps 1 to 4 onto four status labels, and any other value becomes "已完成"; num 3 with
        // type 2 gives "3件已分拣".
        helper.setText(R.id.tv_order_status, "${item.num}件${when (item.type) {1 -> "未分拣"
            2 -> "已分拣"
            3 -> "运输中"
            4 -> "配送中"
            else -> "已完成" }}")
        //楼栋列表

        val arr = item.arr
        val buildingRecycler: RecyclerView = helper.getView(R.id.rv_building_list)
        // A null or empty building list hides the inner list entirely.
        if (arr!= null && arr.isNotEmpty()) {
            buildingRecycler.visibility = View.VISIBLE
            // Disabled so the inner list does not scroll on its own inside the outer one.
            buildingRecycler.isNestedScrollingEnabled = false
            // A new adapter is created on every bind, so recycled rows share no building adapter.
            val adapter = OrderBuildingAdapter(mContext, arr, R.layout.list_item_order_building, item.type, "")
            buildingRecycler.layoutManager = LinearLayoutManager(mContext)
            buildingRecycler.adapter = adapter

            adapter.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val info = adapter.getItem(position)
                    // A building that is expanded or already holds its arr just toggles open or
                    // closed and redraws that row. One with neither goes to onBuildingClick and is
                    // not changed here.
                    if (info.expand || info.arr != null) {
                        //已经展开
                        info.expand = !info.expand
                        adapter.notifyItemChanged(position)
                    } else {
                        //没展开
                        listener?.onBuildingClick(info)
                    }
                }
            })

            adapter.setPackageListener(object : OrderBuildingAdapter.OnPackageListener {
                override fun onPackageSelect(action: String?, item: OrderPackageEntity) {
                    //选择包裹与不选择包裹
                    listener?.onPackageAction(action, item)
                }

                // Deselect is not forwarded, so the listener hears only selections, through
                // onPackageAction.
                override fun onPackageDeselect(action: String?, item: OrderPackageEntity) {

                }

                override fun onPackageClick(item: OrderPackageEntity) {
                    listener?.onPackageClick(item)
                }
            })
        } else {
            buildingRecycler.visibility = View.GONE
        }
    }

    interface OrderItemListener {
        fun onBuildingClick(building: OrderBuildingEntity)
        fun onPackageAction(action: String?, item: OrderPackageEntity)
        fun onPackageClick(item: OrderPackageEntity)
    }
}
