/*
 * Supplies four pager pages, one per title, each a new OrderListFragment whose arguments carry an
 * order_type.
 */
package com.priratec.hundredmetres.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.priratec.hundredmetres.ui.order.OrderListFragment

/**
 *
 *@功能描述: 订单页数适配器
 */
class OrderTabPagerAdapter(
        fm: FragmentManager)
    : FragmentStatePagerAdapter(fm) {
    private val titles = arrayOf("待下单", "未分拣", "配送中", "已完成")

    override fun getCount() = titles.size

    override fun getItem(position: Int): Fragment {
        var bundle = Bundle()
        // Positions 0 to 3 map to order_type 1 to 4, so the title order must match the order_type
        // numbering.
        bundle.putInt("order_type",position+1)

        return OrderListFragment.newInstance(bundle)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

}
