/*
 * Supplies the free-zone tab pages. Page 0 is a fixed home fragment, and each later page shows one
 * category. Titles come from tabTitles and category ids from categories.
 */
package com.priratec.hundredmetres.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.ui.free.HomeFreeFragment
import com.priratec.hundredmetres.ui.free.HomeOtherFreeFragment

/**
 * 免费专区Tab适配器
 */
class FreeTabPagerAdapter protected constructor() : FragmentStatePagerAdapter(null) {
    private lateinit var tabTitles: ArrayList<String>
    private lateinit var categories: ArrayList<MarketCategoryEntity>
    override fun getCount() = tabTitles.size


    /**
     * Position 0 maps to no category, and position n maps to categories[n - 1]. For example,
     * position 3 passes the cid of categories[2]. So categories must hold at least tabTitles.size
     * - 1 entries.
     */
    override fun getItem(position: Int): Fragment {
        val args = Bundle()
        return if (position == 0) {
            args.putInt("cid", 0)
            HomeFreeFragment.newInstance()
        } else {
            val cid = categories[position - 1].cid
            args.putInt("cid", cid)
            HomeOtherFreeFragment.newInstance(args)
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return tabTitles[position]
    }
}
