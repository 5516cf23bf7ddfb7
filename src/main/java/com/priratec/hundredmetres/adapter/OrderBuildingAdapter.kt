/*
 * Lists the buildings or floors of a station. Each row shows a name, an expand arrow and a
 * selection icon, plus a nested package list when expanded. Selection lives in two places: the
 * flag on each entity in buildings, and the caller-supplied selectedPackageIds map, keyed by the
 * station name joined with the row position. selectAllMode is applied on every bind, so once it is
 * 0 or 1, drawing any row clears or sets every flag and rewrites the map. Package actions go to
 * OnPackageListener and building taps go to OnBuildingSelectListener.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.OrderBuildingEntity
import com.priratec.hundredmetres.model.OrderPackageEntity
import com.priratec.hundredmetres.setVisible
import java.util.ArrayList
import java.util.IdentityHashMap

/**
 * 楼栋列表Adapter，传入数据为建筑列表
 */
class OrderBuildingAdapter(context: Context, data: ArrayList<OrderBuildingEntity>, layoutId: Int, private val layoutType: Int, station_name: String) : BaseAdapter<OrderBuildingEntity>(context, data, layoutId) {

    private val stationName: String = station_name
    private var packageListener: OnPackageListener? = null
    private var buildingSelectListener: OnBuildingSelectListener? = null
    /**
     * The caller supplies and shares this map through setSelectedPackageIds. While it is null,
     * every map update is skipped. IdentityHashMap compares keys by reference, and each set call
     * builds a new key string, so every package of a row gets its own entry even though the keys
     * read the same.
     */
    private var selectedPackageIds: IdentityHashMap<String, String>? = null
    /**
     * init assigns the constructor's data list itself, not a copy, so flags written through
     * buildings land on those same entity objects.
     */
    private var buildings: ArrayList<OrderBuildingEntity> = ArrayList()
    /**
     * The value 1 forces the row name to storey_alias alone; any other value lets the item type
     * decide.
     */
    private var displayMode = 0
    /**
     * The value 2 leaves flags and the map untouched on bind. The values 0 and 1 are described at
     * setSelectAllMode.
     */
    private var selectAllMode = 2


    init {
        this.buildings = data
    }

    override fun convert(viewHolder: BaseViewHolder, item: OrderBuildingEntity, position: Int) {
        // Types 1 and 4, or display mode 1, show only storey_alias. Otherwise house_name and
        // storey_alias are joined by a space, so house "B2" and alias "5" give "B2 5". A null part
        // prints as "null".
        val name = if (((item.type == 1 || item.type == 4) || displayMode == 1)) {
            item.storey_alias.toString()
        } else {
            item.house_name.toString() + " " + item.storey_alias
        }
        viewHolder.setText(R.id.tv_building_name, name)
        viewHolder.setImageResource(R.id.iv_image_expand, if (item.expand) R.drawable.ic_arrow_up_blue else R.drawable.ic_arrow_next_blue)

        val ivSelect = viewHolder.getView<ImageView>(R.id.iv_floor_select)
        val rlClick = viewHolder.getView<RelativeLayout>(R.id.rl_floor_click)
        // The selection tap area is shown only when layoutType is 3 and the item type is 2.
        rlClick.setVisible(layoutType == 3 && item.type == 2)

            val packages = item.arr
            val recyclerView = viewHolder.getView<RecyclerView>(R.id.rv_package_list)
            // Mode 1 flags every building, not just this row. It then replaces this row's map
            // entries with one entry per package, keyed by station name plus position, so station
            // "S" at position 2 gives "S2". This runs again for every row that is bound.
            if (selectAllMode == 1) {
                run {
                    var i = 0
                    val buildingsSize = buildings.size
                    while (i < buildingsSize) {
                        buildings[i].flag = true
                        i++
                    }
                }
                // removeAll compares with ==, so it drops every entry whose key text matches,
                // including all the reference-distinct keys added per package.
                removeBuildingIds("" + stationName + position)
                packages?.forEachIndexed { index, orderPackageEntity ->
                    selectedPackageIds?.set( "" + stationName + position, packages[index].id.toString() /*packageId*/)
                }
            } else if (selectAllMode == 0) {
                // Mode 0 clears every flag and the whole map, not only this row's entries.
                var i = 0
                val buildingsSize = buildings.size
                while (i < buildingsSize) {
                    buildings[i].flag = false
                    i++
                }
                selectedPackageIds?.clear()
            }
            if (!item.flag) {
                ivSelect.background = mContext.resources.getDrawable(R.drawable.no_select)
            } else {
                ivSelect.background = mContext.resources.getDrawable(R.drawable.select)
            }
            // The nested list and the row's tap handler exist only when the row is expanded and
            // has packages. Otherwise the list is hidden and the handler is removed, so the row
            // cannot be toggled.
            if (item.expand && packages != null && packages.isNotEmpty()) {
                recyclerView.visibility = View.VISIBLE
                recyclerView.isNestedScrollingEnabled = false
                // A fresh PackageAdapter is built on every bind of an expanded row.
                val adapter = PackageAdapter(mContext, packages, R.layout.list_item_order_package)
                recyclerView.layoutManager = LinearLayoutManager(mContext)
                recyclerView.adapter = adapter
                adapter.setListener(object : PackageAdapter.PackageActionListener {
                    // This captures the building's house_id here, because the item parameter of
                    // each callback below shadows the building item.
                    private val houseId: String? = item.house_id

                    // A transport action is reported as a deselect, and sort is reported as a
                    // select. Deliver and complete are ignored.
                    override fun onTransport(item: OrderPackageEntity) {
                        packageListener?.onPackageDeselect(houseId, item)
                    }

                    override fun onDeliver(item: OrderPackageEntity) {

                    }

                    override fun onComplete(item: OrderPackageEntity) {

                    }

                    override fun onSort(item: OrderPackageEntity) {
                        packageListener?.onPackageSelect(houseId, item)
                    }

                    override fun onContactOwner(item: OrderPackageEntity) {
                        packageListener?.onPackageClick(item)
                    }
                })
                // A tap toggles this row's flag in buildings. Selecting also adds one map entry
                // per package under station name plus position. The listener then receives the
                // item, its flag and the shared map.
                rlClick.setOnClickListener {
                    //楼栋item选中
                    if (!item.flag) {
                        ivSelect.background = mContext.resources.getDrawable(R.drawable.select)
                        buildings[position].flag = true
                        packages.forEachIndexed { index, orderPackageEntity ->
                            selectedPackageIds?.set( "" + getStationName() + position, packages[index].id.toString() /*packageId*/)
                        }
                    } else {
                        ivSelect.background = mContext.resources.getDrawable(R.drawable.no_select)
                        buildings[position].flag = false
                    }
                    if (null != buildingSelectListener) {
                        buildingSelectListener?.onBuildingSelected(item, position, item.flag, selectedPackageIds)
                    }
                }
            } else {
                recyclerView.visibility = View.GONE
                rlClick.setOnClickListener(null)
            }

    }

    //小包裹被点击的监听接口
    fun setPackageListener(listener: OnPackageListener) {
        this.packageListener = listener
    }

    interface OnPackageListener {
        fun onPackageClick(item: OrderPackageEntity)
        fun onPackageSelect(houseId: String?, item: OrderPackageEntity)
        fun onPackageDeselect(houseId: String?, item: OrderPackageEntity)
    }

    //楼栋选中或反选择的监听接口
    interface OnBuildingSelectListener {
        fun onBuildingSelected(item: OrderBuildingEntity, position: Int, isSelect: Boolean, selectedPackageIds: IdentityHashMap<String, String>?)
    }

    fun setBuildingSelectListener(listenerSelect: OnBuildingSelectListener) {
        this.buildingSelectListener = listenerSelect
    }

    //设置选中快递的数据集合IDs
    fun setSelectedPackageIds(map: IdentityHashMap<String, String>) {
        this.selectedPackageIds = map
    }

    /**
     * 设置显示模式，为1时楼栋名称只显示楼层别名
     */
    fun setDisplayMode(mode: Int) {
        this.displayMode = mode
    }

    //设置是否全部选择
    //2代表不做处理，
    //0代表不选中，
    //1代表选中
    fun setSelectAllMode(mAll: Int) {
        selectAllMode = mAll
    }

    fun getStationName():String{
        return stationName
    }

    /**
     * Entries are removed through the key set, which drops their values too. While the map is null
     * this does nothing.
     */
    private fun removeBuildingIds(key: String) {
        selectedPackageIds?.keys?.removeAll { it == key }
    }
}
