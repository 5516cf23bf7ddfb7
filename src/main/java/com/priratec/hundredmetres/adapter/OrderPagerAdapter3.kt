/*
 * Builds four order tabs. The first three share one list fragment configured by an order_type
 * argument. The last shows completed orders with role_type 3.
 */
package com.priratec.hundredmetres.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.priratec.hundredmetres.ui.order.DMOrderListFragment
import com.priratec.hundredmetres.ui.order.OrderCompleteFragment

/**
 * 我的订单Tab适配器
 */
class OrderPagerAdapter3(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    private val tabNames = arrayOf("未分拣", "运输中", "配送中", "已完成")

    override fun getCount(): Int = tabNames.size

    override fun getItem(position: Int): Fragment {
        val bundle = Bundle()
        // Positions 0, 1 and 2 map to order_type 1, 3 and 4, matching 未分拣, 运输中 and 配送中 in the
        // order row status text. Type 2 has no tab.
        return if (position == 3) {
            bundle.putInt("role_type", 3)
            OrderCompleteFragment.newInstance(bundle)
        } else {
            DMOrderListFragment.newInstance(bundle.apply {
                if (position == 1) {
                    putInt("order_type", 3)
                } else if (position == 2) {
                    putInt("order_type", 4)
                } else {
                    // Only position 0 reaches this line, giving order_type 1.
                    putInt("order_type", position + 1)
                }
            })
        }
    }

    override fun getPageTitle(position: Int): CharSequence? = tabNames[position]
}
