/*
 * Pages through a fragment list supplied by the caller, held by reference, not copied; the list
 * size is the page count and each position returns the fragment at that index.
 */
package com.priratec.hundredmetres.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import java.util.ArrayList

class FragmentListPagerAdapter(fm: FragmentManager, private val mFragment: ArrayList<Fragment>) : FragmentStatePagerAdapter(fm) {
    override fun getCount(): Int {
        return mFragment.size
    }

    override fun getItem(position: Int): Fragment {
        return mFragment[position]
    }
}
