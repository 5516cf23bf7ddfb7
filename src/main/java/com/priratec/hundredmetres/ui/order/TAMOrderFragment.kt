/*
 * Builds a tally clerk's workbench. On first lazy init it asks the presenter for the clerk's
 * stations. When the list arrives, the first station is chosen, and the order tab pager is built
 * the first time. Choosing a station, either automatically or through the picker, shows its name,
 * posts a sticky SelectStationEvent for the order lists and loads that station's order counts. The
 * counts then fill the three tab badges.
 */
package com.priratec.hundredmetres.ui.order

import android.os.Bundle
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pickerview.OptionsPickerView
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.TamOrderTabPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.OrderNumEntity
import com.priratec.hundredmetres.model.StationListEntity
import com.priratec.hundredmetres.model.event.SelectStationEvent
import kotlinx.android.synthetic.main.fragment_tam_order.*

/**
 * 理货员工作台: the stations the tally clerk serves, one of them chosen (the first by default and
 * posted sticky for the order lists), and the order tabs of that station with their counts.
 */
class TAMOrderFragment : MVVMFragment<OrderPresenter>() {

    // Created on the first tap on the station selector and reused after that. onBackPressedSupport
    // checks it before the default back handling.
    private var stationPicker: OptionsPickerView<StationListEntity>? = null
    private var pagerAdapter: TamOrderTabPagerAdapter? = null
    // Set only by selectStation. It is null until a station list arrives or when the chosen entry
    // has no id.
    private var selectedStationId: String? = null

    override fun getLayoutId(): Int = R.layout.fragment_tam_order

    override fun createViewModel(): OrderPresenter = OrderPresenter(mContext)

    // The station list is loaded only when this fragment is first shown, not when it is created.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        viewModel?.loadTAMStationList()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // Back in the title bar pops the parent fragment, because this one sits inside it.
        title_bar.setLeftLayoutClickListener { (parentFragment as BaseFragment).pop() }
        title_bar.setTitle("理货员工作台")
        tv_select_station.setOnClickListener {
            // Reads the latest list the presenter holds. Before the first reply, or with an empty
            // list, the picker is not opened and a toast is shown.
            val stations = viewModel?.getStationListData()?.value
            if (stations == null || stations.isEmpty()) {
                ToastUtils.show(mContext, "暂无服务驿站")
                return@setOnClickListener
            }
            if (stationPicker == null) {
                stationPicker = OptionsPickerView(mContext)
                stationPicker?.setCyclic(false)
                stationPicker?.setCancelable(false)
                stationPicker?.setOnOptionsSelectListener(object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(firstIndex: Int, secondIndex: Int, thirdIndex: Int) {
                        // firstIndex points into the list last passed to setPicker. With a
                        // single-column picker, the other indexes are not used.
                        selectStation(stationPicker?.getItems()?.get(firstIndex))
                    }
                })
            }
            // The items are set again on every open, so the picker always shows the current list.
            stationPicker?.setPicker(stations)
            stationPicker?.show()
        }
    }

    // The sticky event is posted before the count request, so order lists created later still
    // receive the station. A null station posts and requests with a null id.
    private fun selectStation(station: StationListEntity?) {
        tv_select_station.text = station?.station_name
        selectedStationId = station?.id
        val event = SelectStationEvent()
        event.stationId = selectedStationId
        RxBus.getInstance().postSticky(event)
        viewModel?.loadTAMOrderNum(selectedStationId)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Every new non-empty list selects its first station again, replacing any earlier choice.
        // An empty list changes nothing.
        observeData(viewModel?.getStationListData(), ValueListener<List<StationListEntity>> { stations ->
            if (stations != null && stations.isNotEmpty()) {
                selectStation(stations[0])
                // The adapter is created and attached to the tabs only once, however many lists
                // arrive.
                if (pagerAdapter == null) {
                    pagerAdapter = TamOrderTabPagerAdapter(childFragmentManager)
                    vp_order.adapter = pagerAdapter
                    tab_order.setViewPager(vp_order)
                }
            }
        })
        observeData(viewModel?.getOrderNumData(), ValueListener<OrderNumEntity> { num ->
            // Badge positions follow TamOrderTabPagerAdapter's pages 未分拣, 运输中, 配送中.
            tab_order.setBadgeNum(0, num.wait_sorting_num)
            tab_order.setBadgeNum(1, num.transport_num)
            tab_order.setBadgeNum(2, num.delivery_num)
        })
    }

    // While the picker is showing, back only closes it and consumes the key. Otherwise the default
    // handling runs.
    override fun onBackPressedSupport(): Boolean {
        if (stationPicker != null && stationPicker!!.isShowing()) {
            stationPicker!!.dismiss()
            return true
        }
        return super.onBackPressedSupport()
    }

    companion object {
        fun newInstance(): TAMOrderFragment {
            val fragment = TAMOrderFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
