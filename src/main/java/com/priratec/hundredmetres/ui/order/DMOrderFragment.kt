/*
 * Hosts a tabbed pager of order pages with a title bar whose back button pops the parent fragment.
 * On lazy init it binds OrderPagerAdapter3 to vp_order and the tab strip, then asks OrderPresenter
 * for order counts, which the observer writes onto the badges of the first three tabs.
 */
package com.priratec.hundredmetres.ui.order

import android.os.Bundle
import android.view.View
import com.renvafen.fragmentation.BaseFragment
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.OrderPagerAdapter3
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.OrderNumEntity
import kotlinx.android.synthetic.main.fragment_dm_order.*

class DMOrderFragment : MVVMFragment<OrderPresenter>() {

    companion object Factory {
        fun newInstance(): DMOrderFragment {
            val fragment = DMOrderFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Pages use the child fragment manager, so they belong to this fragment.
        val adapter = OrderPagerAdapter3(childFragmentManager)
        vp_order.adapter = adapter
        tab_order.setViewPager(vp_order)
        // Counts are requested after the tabs are bound, because the observer writes onto
        // tab_order.
        viewModel?.loadDMOrderNum()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_dm_order
    }

    override fun createViewModel(): OrderPresenter {
        return OrderPresenter(mContext!!)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                (parentFragment as BaseFragment).pop()
            }
        })
        title_bar.setTitle("配送员工作台")
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getOrderNumData(), object : ValueListener<OrderNumEntity> {
            override fun accept(value: OrderNumEntity?) {
                // value!! throws on a null result. Badges 0, 1 and 2 take wait_sorting_num,
                // transport_num and delivery_num, so the pager needs at least three tabs in that
                // order.
                tab_order.setBadgeNum(0, value!!.wait_sorting_num)
                tab_order.setBadgeNum(1, value.transport_num)
                tab_order.setBadgeNum(2, value.delivery_num)
            }
        })
    }
}
