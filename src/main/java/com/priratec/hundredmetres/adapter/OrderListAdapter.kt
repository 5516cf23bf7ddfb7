/*
 * Shows one row per station order with its name, item count and status, and nests an
 * OrderBuildingAdapter that lists that order's buildings. Every nested adapter is given this
 * adapter's selectedMap of package keys. Building, package and selection events are passed on to
 * two optional listeners: OrderActionListener for taps and SelectListener for selection changes. A
 * station's check image toggles item.flag, copies it into each of its buildings and reports every
 * building through onItemSelected. orderType becomes each nested adapter's select-all mode and is
 * reset to 2 when a building with no loaded packages is tapped.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.OrderBuildingEntity
import com.priratec.hundredmetres.model.OrderPackageEntity
import com.priratec.hundredmetres.model.TMOrderListEntity
import com.priratec.hundredmetres.setVisible
import java.util.ArrayList
import java.util.IdentityHashMap

class OrderListAdapter(context: Context, data: ArrayList<TMOrderListEntity>, layoutRes: Int) :
        BaseAdapter<TMOrderListEntity>(context, data, layoutRes) {
    /**
     * Read when a row builds its nested adapter, so a change through setOrderType or a building
     * tap only reaches rows converted afterwards.
     */
    private var orderType = 2
    /**
     * Replaced in init by the same list passed to the base adapter, so both refer to one list
     * object, which is handed whole to onBuildingSelectChanged.
     */
    private var orderList: ArrayList<TMOrderListEntity> = ArrayList()
    private var selectedIds: ArrayList<String> = ArrayList()
    /**
     * Compares keys by identity, not equals, so two equal strings that are different objects count
     * as two entries; the same map object goes to every nested adapter, so keys from all stations
     * share it.
     */
    private var selectedMap: IdentityHashMap<String, String> = IdentityHashMap()

    init {
        orderList = data
        orderType = this.orderType
    }

    private var allSelectable = true

    fun setOrderType(type: Int) {
        this.orderType = type
    }

    override fun convert(viewHolder: BaseViewHolder, item: TMOrderListEntity, position: Int) {
        viewHolder.setText(R.id.tv_order_title, item.station_name)
        // The count comes first, then a label chosen by type; num 3 with type 2 gives "3件已分拣", and
        // any type outside 1 to 4 gets the completed label.
        viewHolder.setText(R.id.tv_order_status, "${item.num}件" + when (item.type){
            1 -> "未分拣"
            2 -> "已分拣"
            3 -> "运输中"
            4 -> "配送中"
            else -> "已完成"
        })
        val checkImageView = viewHolder.getView<ImageView>(R.id.iv_order_select)
        checkImageView.setVisible(false)

        val buildingList = item.arr
        // The background is set from flag on every convert, so the check image always shows the
        // current item's selected state.
        if (!item.flag) {
            checkImageView.background = mContext.resources.getDrawable(R.drawable.no_select)
        } else {
            checkImageView.background = mContext.resources.getDrawable(R.drawable.select)
        }
        val rvBuildingList = viewHolder.getView<RecyclerView>(R.id.rv_building_list)
        // Rows with a null or empty building list hide the nested list and get no handlers at all,
        // not even on the check image.
        if (buildingList != null && buildingList.isNotEmpty()) {
            rvBuildingList.visibility = View.VISIBLE

            // Turning off nested scrolling keeps the inner list from scrolling on its own inside
            // the outer list.
            rvBuildingList.isNestedScrollingEnabled = false

            // A new nested adapter is built on every convert; the station name given here is the
            // same text used below to match keys when a building is deselected.
            val buildingAdapter = OrderBuildingAdapter(mContext, buildingList, R.layout.list_item_order_building, item.type, "${item.station_name}")
            rvBuildingList.layoutManager = LinearLayoutManager(mContext)
            buildingAdapter.setDisplayMode(item.status)
            rvBuildingList.adapter = buildingAdapter

            buildingAdapter.setSelectedPackageIds(this.selectedMap)

            buildingAdapter.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    val entity = buildingAdapter.getItem(position)
                    // A collapsed building with no arr yet is reported to onBuildingClick with the
                    // station id and orderType set back to 2; in every other case the tap only
                    // flips expand and redraws that one nested row.
                    if(entity.expand == false && entity.arr == null){
                        orderType = 2
                        listener?.onBuildingClick(item.station_id, entity)
                    } else {
                        entity.expand = !entity.expand
                        buildingAdapter.notifyItemChanged(position)
                    }

                }
            })

            buildingAdapter.setSelectAllMode(orderType)
            buildingAdapter.setBuildingSelectListener(object : OrderBuildingAdapter.OnBuildingSelectListener {
                override fun onBuildingSelected(entity: OrderBuildingEntity, position: Int, selected: Boolean,
                                              packageIds: IdentityHashMap<String, String>?) {
                    if (selected) {
                        packageIds!!.toList().forEachIndexed { index, it ->
                        }
                        packageIds.forEach { (key, value) ->
                        }
                    } else {
                        // packageIds must be non-null on deselect, or the !! on the iterator
                        // throws.
                        val removeIt = packageIds?.entries?.iterator()
                        while (removeIt!!.hasNext()) {
                            val key = removeIt.next().key
                            // Keys are matched as substrings of station name plus building
                            // position, so station "A" at position 1 removes "A1" and also "A10"
                            // or "A12".
                            if (key.contains("${item.station_name}${position}", false)) {
                                removeIt.remove()
                            }
                        }
                    }

                    // The literal "key" is sent as the key, together with the map after any
                    // pruning and the whole order list.
                    selectListener?.onBuildingSelectChanged("key", position, selected, packageIds, orderList)

                }
            })
            // Tapping the check image flips the station flag and writes the same value into each
            // building's flag, so all the buildings end up matching the station.
            checkImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (!item.flag) {
                        checkImageView.background = mContext.resources.getDrawable(R.drawable.select)
                        item.flag = true
                        for (index in buildingList.indices) {
                            buildingList[index].flag = true
                        }
                    } else {
                        checkImageView.background = mContext.resources.getDrawable(R.drawable.no_select)
                        item.flag = false
                        for (index in buildingList.indices) {
                            buildingList[index].flag = false
                        }
                    }
                    // One call per building, each with the outer row position and the new station
                    // flag; a station with three buildings fires three calls.
                    if(selectListener != null){
                        for (i in buildingList.indices) {
                            selectListener?.onItemSelected(item.station_id, buildingList[i], position, item.flag)
                        }
                    }
                }
            })

            buildingAdapter.setPackageListener(object: OrderBuildingAdapter.OnPackageListener {
                // Inside these methods the name item means the package and hides the outer order
                // item, so the station id is taken from this field, captured when the object is
                // created.
                private val stationId = item.station_id
                override fun onPackageClick(item: OrderPackageEntity) {
                    listener?.onPackageClick(item)
                }

                override fun onPackageSelect(key: String?, item: OrderPackageEntity) {
                    listener?.onPackageSelected(stationId, key, item)
                }

                override fun onPackageDeselect(key: String?, item: OrderPackageEntity) {
                    listener?.onPackageChanged(stationId, key, item)
                }
            })
        } else {
            rvBuildingList.visibility = View.GONE
        }
    }

    /**
     * Reports station toggles one building at a time, and building selection changes together with
     * the shared package map.
     */
    interface SelectListener {
        fun onItemSelected(stationId: String?, building: OrderBuildingEntity? ,position: Int, selected: Boolean)
        fun onBuildingSelectChanged(key: String?, position: Int, selected: Boolean,
                                   selectedPackageIds: IdentityHashMap<String, String>?,
                                   orderList: ArrayList<TMOrderListEntity>)
    }

    /**
     * Receives building taps, package taps and package select and deselect events; all except
     * package taps carry the station id.
     */
    interface OrderActionListener {
        fun onBuildingClick(stationId: String?, item: OrderBuildingEntity)
        fun onPackageClick(item: OrderPackageEntity)
        fun onPackageSelected(stationId: String?, key: String?, item: OrderPackageEntity)
        fun onPackageChanged(stationId: String?, key: String?, item: OrderPackageEntity)
    }

    private var selectListener: SelectListener? = null
    private var listener: OrderActionListener? = null

    fun setListener(listener: OrderActionListener) {
        this.listener = listener
    }

    fun setSelectListener(listenerSelect: SelectListener) {
        this.selectListener = listenerSelect
    }
}
