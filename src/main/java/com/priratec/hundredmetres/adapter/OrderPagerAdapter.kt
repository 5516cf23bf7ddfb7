/*
 * Builds four order tabs with fixed titles and creates a new fragment, with its settings in a
 * Bundle, each time a position is requested. The last tab gets OrderCompleteFragment with
 * role_type 2; the others get TMOrderListFragment with an order_type that matches the status codes
 * shown in OrderListAdapter.
 */
package com.priratec.hundredmetres.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.priratec.hundredmetres.ui.order.OrderCompleteFragment
import com.priratec.hundredmetres.ui.order.TMOrderListFragment

class OrderPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val titles: Array<String> = arrayOf("未分拣", "运输中", "配送中", "已完成")

    override fun getCount(): Int {
        return titles.size
    }

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        return if (position == 3) {
            bundle.putInt("role_type", 2)
            OrderCompleteFragment.newInstance(bundle)
        } else {
            // Position 0 falls through to the last branch and gets order_type 1 from position + 1;
            // positions 1 and 2 get 3 and 4, so 2 is never used.
            if (position == 1) {
                bundle.putInt("order_type", 3)
                return TMOrderListFragment.newInstance(bundle)
            } else if (position == 2) {
                bundle.putInt("order_type", 4)
                return TMOrderListFragment.newInstance(bundle)
            } else {
                bundle.putInt("order_type", position + 1)
                return TMOrderListFragment.newInstance(bundle)
            }
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
