/*
 * Supplies four titled pager pages for order states. The first three are TAMOrderListFragment
 * instances told which order_type to list, and the last is an OrderCompleteFragment given a
 * role_type instead.
 */
package com.priratec.hundredmetres.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.ui.order.OrderCompleteFragment
import com.priratec.hundredmetres.ui.order.TAMOrderListFragment

/**
 *
 *@功能描述: 代拿员中部订单状态显示
 */
class TamOrderTabPagerAdapter (fm:(FragmentManager))
    : FragmentStatePagerAdapter(fm){
    private val titles = arrayOf("未分拣", "运输中", "配送中", "已完成")

    /**
     * The page count follows the title array, so adding a tab means extending both titles and the
     * when below.
     */
    override fun getCount()=titles.size

    override fun getItem(position:Int):Fragment{
        val bundle = Bundle()
        val fragment: Fragment
        // Positions map 0 to order_type 1, 1 to 3 and 2 to 4, skipping 2, and any position from 3
        // up falls to the completed-orders page.
        when (position) {
            0 -> {
                bundle.putInt("order_type", 1)
                fragment = TAMOrderListFragment.newInstance(bundle)
            }
            1 -> {
                bundle.putInt("order_type", 3)
                fragment = TAMOrderListFragment.newInstance(bundle)
            }
            2 -> {
                bundle.putInt("order_type", 4)
                fragment = TAMOrderListFragment.newInstance(bundle)
            }
            else -> {
                bundle.putInt("role_type", 4)
                fragment = OrderCompleteFragment.newInstance(bundle)
            }
        }

        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }


}
