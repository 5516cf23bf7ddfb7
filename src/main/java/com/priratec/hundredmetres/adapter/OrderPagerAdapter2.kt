/*
 * Supplies four order tabs, each a new fragment that gets its parameters in a Bundle. The first
 * three show CSOrderListFragment with order_type 1, 3 and 4, the same codes OrderListAdapter2
 * labels 未分拣, 运输中 and 配送中. The last shows OrderCompleteFragment with role_type 1.
 */
package com.priratec.hundredmetres.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.priratec.hundredmetres.ui.order.CSOrderListFragment
import com.priratec.hundredmetres.ui.order.OrderCompleteFragment

class OrderPagerAdapter2(fm: FragmentManager): FragmentStatePagerAdapter(fm) {

    private val titles = arrayOf("未分拣", "运输中", "配送中", "已完成")

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    override fun getItem(position: Int): Fragment {

        val bundle = Bundle()
        return when(position) {
            3 -> {
                bundle.putInt("role_type", 1)
                OrderCompleteFragment.newInstance(bundle)
            }
            1 -> {
                bundle.putInt("order_type", 3)
                CSOrderListFragment.newInstance(bundle)
            }
            2 ->  {
                bundle.putInt("order_type", 4)
                CSOrderListFragment.newInstance(bundle)
            }
            else -> {
                bundle.putInt("order_type", position + 1)
                CSOrderListFragment.newInstance(bundle)
            }
        }
    }
}
