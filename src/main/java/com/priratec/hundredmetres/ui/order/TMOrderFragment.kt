/*
 * Shows an order screen: a view pager of order pages bound to a tab layout, whose first three tabs
 * carry count badges. createViewModel supplies an OrderPresenter as the view model.
 * onViewModelCreated subscribes to its order-number data, and onLazyInitView wires the pager and
 * tabs, then asks the presenter to load the counts. The badge listener reads the view through
 * view!!, so it expects the view to exist when data arrives.
 */
package com.priratec.hundredmetres.ui.order

import android.os.Bundle
import android.support.v4.view.ViewPager
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.tablayout.ScaleTabLayout
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R.id as ViewIds
import com.priratec.hundredmetres.adapter.OrderPagerAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.OrderNumEntity

class TMOrderFragment : MVVMFragment<BasePresenter>() {

    companion object {
        /**
         * Attaches an empty argument bundle.
         */
        fun newInstance(): TMOrderFragment {

            val args = Bundle()

            val fragment = TMOrderFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        val pagerAdapter = OrderPagerAdapter(childFragmentManager)
        view!!.findViewById<ViewPager>(ViewIds.vp_order).adapter = pagerAdapter
        // Binds the tab layout to the same pager that just received its adapter.
        view!!.findViewById<ScaleTabLayout>(ViewIds.tab_order).setViewPager(view!!.findViewById(ViewIds.vp_order))
        (viewModel as OrderPresenter?)?.loadTMOrderNum()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tm_order
    }

    /**
     * Built from the fragment's context; createViewModel returns it, which is why viewModel is
     * cast to OrderPresenter.
     */
    protected fun createPresenter(): OrderPresenter {
        return OrderPresenter(context)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        // The cast throws unless the parent fragment is a BaseFragment.
        view!!.findViewById<AppTitleBar>(ViewIds.title_bar).setLeftLayoutClickListener {
            (parentFragment as BaseFragment).pop()
        }
        view!!.findViewById<AppTitleBar>(ViewIds.title_bar).setTitle("运输员工作台")
    }

    override fun createViewModel(): BasePresenter? {
        return createPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        observeData(
            (viewModel as OrderPresenter?)?.getOrderNumData(),
            ValueListener<OrderNumEntity> {
                // Badge indices 0, 1 and 2 receive the waiting-for-sorting, transport and delivery
                // counts in that order.
                view!!.findViewById<ScaleTabLayout>(ViewIds.tab_order).setBadgeNum(0, it.wait_sorting_num)
                view!!.findViewById<ScaleTabLayout>(ViewIds.tab_order).setBadgeNum(1, it.transport_num)
                view!!.findViewById<ScaleTabLayout>(ViewIds.tab_order).setBadgeNum(2, it.delivery_num)
            }
        )
    }


}
