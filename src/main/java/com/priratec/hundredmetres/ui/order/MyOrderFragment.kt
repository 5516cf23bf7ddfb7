/*
 * Hosts the order tabs in a ViewPager linked to a ScaleTabLayout and marks the first three tabs
 * with order counts. initView stores which tab to open, taken from the arguments. When the enter
 * animation ends, the pager and tabs are built, that tab is selected, and the counts are
 * requested. The count observer then sets the tab badges.
 */
package com.priratec.hundredmetres.ui.order

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.OrderTabPagerAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.OrderNumEntity

class MyOrderFragment : MVVMFragment<BasePresenter>() {

    /**
     * Set in initView and read in onEnterAnimationEnd to pick the starting tab.
     */
    private var tabIndex: Int = 0

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The pager and tabs are set up only after the enter animation ends, not in initView.
        val adapter = OrderTabPagerAdapter(childFragmentManager)
        view.findViewById<ViewPager>(R.id.vp_order).setAdapter(adapter)

        view.findViewById<ScaleTabLayout>(R.id.tab_order).setViewPager(view.findViewById<ViewPager>(R.id.vp_order))

        // Values 0 to 3 select that tab; any other value, such as 5, falls back to the first tab.
        when (tabIndex) {
            0 -> view.findViewById<ScaleTabLayout>(R.id.tab_order).currentTab = 0
            1 -> view.findViewById<ScaleTabLayout>(R.id.tab_order).currentTab = 1
            2 -> view.findViewById<ScaleTabLayout>(R.id.tab_order).currentTab = 2
            3 -> view.findViewById<ScaleTabLayout>(R.id.tab_order).currentTab = 3
            else -> view.findViewById<ScaleTabLayout>(R.id.tab_order).currentTab = 0
        }

        (viewModel as OrderPresenter?)?.loadOrderCounts()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_order
    }

    protected fun createOrderPresenter() = OrderPresenter(context)

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        view.findViewById<AppTitleBar>(R.id.title_bar).setLeftLayoutClickListener(View.OnClickListener { pop() })

        // Missing arguments or a missing type key both give tab 0.
        tabIndex = arguments?.getInt("type") ?: 0
    }

    override fun createViewModel(): BasePresenter? {
        return createOrderPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as OrderPresenter?)?.getOrderNumData(), object : ValueListener<OrderNumEntity> {
            override fun accept(value: OrderNumEntity) {
                // Only tabs 0, 1 and 2 get badges; the fourth tab never gets one here.
                view.findViewById<ScaleTabLayout>(R.id.tab_order).setBadgeNum(0, value.wait_create_num)
                view.findViewById<ScaleTabLayout>(R.id.tab_order).setBadgeNum(1, value.wait_sorting_num)
                view.findViewById<ScaleTabLayout>(R.id.tab_order).setBadgeNum(2, value.run_num)
            }
        })
    }

    companion object Factory {

        /**
         * args may carry type to choose the starting tab.
         */
        fun newInstance(args: Bundle): MyOrderFragment {
            val fragment=MyOrderFragment()
            fragment.arguments=args
            return fragment
        }
    }
}
