/*
 * Binds one building or floor row of a station's order list: its label, its expand arrow, a select
 * icon and, when expanded, a nested list of that building's packages. Selection lives in each
 * entity's flag, written through the shared buildings list so one bind can change every row.
 * Package actions from the nested OrderPackageAdapter are forwarded to PackageSelectListener
 * together with the building's house_id. Taps on the floor area report the new flag and the
 * selectedPackageIds map to BuildingSelectListener.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.OrderBuildingEntity
import com.priratec.hundredmetres.model.OrderPackageEntity
import com.priratec.hundredmetres.setVisible
import java.util.ArrayList
import java.util.IdentityHashMap

class BuildingAdapter(context: Context, data: ArrayList<OrderBuildingEntity>, layoutId: Int, orderType: Int, station_name: String)
    : com.renvafen.adapter.recycler.BaseAdapter<OrderBuildingEntity>(context, data, layoutId) {
    /**
     * Prefixed to the row position to form the key in selectedPackageIds; for example, station "A"
     * at position 2 gives "A2".
     */
    val stationName: String
    /**
     * The same list object passed to the base adapter as data, so writing flag here changes the
     * items that later binds read.
     */
    private var buildings = ArrayList<OrderBuildingEntity>()
    private var selectListener: BuildingSelectListener? = null
    private var packageListener: PackageSelectListener? = null
    /**
     * Together with item.type, decides whether the floor-select tap area is shown.
     */
    private var orderType: Int = 0
    // 1 selects every building, 0 clears the selection, any other value leaves it as it is
    private var selectMode = 2
    private var selectedPackageIds: IdentityHashMap<String, String>? = null

    init {
        this.orderType = orderType
        this.stationName = station_name
        buildings = data
    }

    override fun convert(viewHolder: BaseViewHolder, item: OrderBuildingEntity, position: Int) {
        // Types 1 and 4, and any status 1, show only storey_alias; otherwise the house name comes
        // first, so house "B3" with storey "5F" gives "B3 5F".
        val building = (if (item.type != 1 && item.type != 4 && item.status != 1) item.house_name + " " + item.storey_alias else item.storey_alias.toString())

        viewHolder.setText(R.id.tv_building_name, building)

        viewHolder.setImageResource(R.id.iv_image_expand, if (item.expand) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_next_blue)

        val iv_floor_select = viewHolder.getView<ImageView>(R.id.iv_floor_select)

        val rl_floor_click = viewHolder.getView<RelativeLayout>(R.id.rl_floor_click)
        // The tap area is visible only when orderType is 3 and the building's type is 2.
        rl_floor_click.setVisible(orderType == 3 && item.type == 2)

        val packages = item.arr

        // Runs on every bind and sets the flag of every building, not just this row's.
        if (selectMode == 1) {
            for (i in 0.until(buildings.size)) {
                buildings[i].flag = true
            }
            if (packages != null)
                for (pack in 0.until(packages.size)) {
                    selectedPackageIds?.put(stationName + position, packages[pack].id.toString())
                }
        } else if (selectMode == 0) {
            for (i in 0.until(buildings.size)) {
                buildings[i].flag = false
            }

            selectedPackageIds?.clear()
        }


        // Read after the selectMode loop, so a bulk select or clear already shows on the row being
        // bound.
        if (!item.flag) {
            iv_floor_select.background = mContext.resources.getDrawable(R.drawable.no_select)
        } else {
            iv_floor_select.background = mContext.resources.getDrawable(R.drawable.select)
        }


        val rvPackageList = viewHolder.getView<RecyclerView>(R.id.rv_package_list)
        // A new package adapter is built on each bind, and only for an expanded building that has
        // packages.
        if (item.expand && packages != null && packages.isNotEmpty()) {
            rvPackageList.visibility = View.VISIBLE
            // Leaves scrolling to the outer list so the inner list does not scroll by itself.
            rvPackageList.isNestedScrollingEnabled = false


            val packageAdapter = OrderPackageAdapter(mContext, packages, R.layout.list_item_order_package, orderType, item.type)
            rvPackageList.layoutManager = LinearLayoutManager(mContext)
            rvPackageList.adapter = packageAdapter

            // Sort is reported as selected, transport as unselected and contact as a click;
            // deliver and complete do nothing.
            packageAdapter.setOnPackageActionListener(object : OrderPackageAdapter.OnPackageActionListener {
                override fun onDeliver(item: OrderPackageEntity) {
                }

                override fun onTransport(item: OrderPackageEntity) {
                    packageListener?.onPackageUnselected(houseId, item)
                }

                override fun onContactOwner(item: OrderPackageEntity) {
                    packageListener?.onPackageClick(item)
                }

                override fun onSort(item: OrderPackageEntity) {
                    packageListener?.onPackageSelected(houseId, item)
                }

                override fun onComplete(item: OrderPackageEntity) {
                }

                // Here item means the outer building, not a package, so every callback carries
                // that building's house_id.
                private val houseId: String? = item.house_id
            })

            // Toggles the flag that was current at bind time and reports item.flag after the
            // write.
            rl_floor_click.setOnClickListener(View.OnClickListener {
                if (!item.flag) {
                    iv_floor_select.background = mContext.resources.getDrawable(R.drawable.select)
                    buildings[position].flag = true
                    for (i in 0.until(packages.size)) {
                        selectedPackageIds?.put(stationName + position, packages[i].id.toString())
                    }
                } else {
                    iv_floor_select.background = mContext.resources.getDrawable(R.drawable.no_select)
                    buildings[position].flag = false
                }

                selectListener?.onBuildingToggled(item, position, item.flag, selectedPackageIds)
            })
        } else {
            // Clears any listener left on the recycled view, so a collapsed row cannot toggle
            // another building.
            rl_floor_click.setOnClickListener(null)
            rvPackageList.visibility = View.GONE
        }
    }

    fun setPackageListener(listener: PackageSelectListener) {
        this.packageListener = listener
    }

    interface BuildingSelectListener {
        fun onBuildingToggled(item: OrderBuildingEntity, position: Int, isSelected: Boolean, orderNos: IdentityHashMap<String, String>?)
    }

    interface PackageSelectListener {
        fun onPackageSelected(houseId: String?, item: OrderPackageEntity)

        fun onPackageUnselected(houseId: String?, item: OrderPackageEntity)

        fun onPackageClick(item: OrderPackageEntity)
    }
}
