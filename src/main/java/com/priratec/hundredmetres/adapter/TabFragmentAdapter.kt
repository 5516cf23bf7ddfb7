package com.priratec.hundredmetres.adapter

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

/**
 * Pages of fragments whose tab titles are given beside them (title i names page i).
 */
class TabFragmentAdapter(
    fm: FragmentManager,
    private val titles: List<String>,
    context: Context?,
    private val fragments: List<Fragment>
) : FragmentStatePagerAdapter(fm) {
    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles.getOrNull(position)
    }
}
