/*
 * Supplies five tab pages. Each page is a CategoryTabFragment whose "type" argument is its
 * position plus one, and the tab title comes from the fixed titles array at the same index. The
 * page count is the length of that array.
 */
package com.priratec.hundredmetres.adapter

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import com.priratec.hundredmetres.ui.free.CategoryTabFragment

class CategoryPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
    /**
     * Positions 0 to 3 give types 1 to 4. Any other position, including 4, gives type 5.
     */
    override fun getItem(position: Int): Fragment {
        val fragment: Fragment
        val bundle = Bundle()
        if (position == 0) {
            bundle.putInt("type", 1)
            fragment = CategoryTabFragment.newInstance(bundle)
        } else if (position == 1) {
            bundle.putInt("type", 2)
            fragment = CategoryTabFragment.newInstance(bundle)
        } else if (position == 2) {
            bundle.putInt("type", 3)
            fragment = CategoryTabFragment.newInstance(bundle)

        } else if (position == 3) {
            bundle.putInt("type", 4)
            fragment = CategoryTabFragment.newInstance(bundle)

        } else {
            bundle.putInt("type", 5)
            fragment = CategoryTabFragment.newInstance(bundle)

        }
        return fragment
    }

    override fun getCount(): Int {
        return titles.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    /**
     * The order must match the type numbers in getItem. A sixth title would add a page that also
     * gets type 5.
     */
    private val titles = arrayOf("精选","京东","拼多多","唯品会","苏宁易购")
}
