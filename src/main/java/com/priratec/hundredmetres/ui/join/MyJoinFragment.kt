/*
 * Shows a menu of four join options; tapping one pushes the matching join fragment onto the
 * fragmentation stack, and the title bar's left button pops this screen.
 */
package com.priratec.hundredmetres.ui.join

import android.os.Bundle
import android.view.View
import com.renvafen.fragmentation.BaseFragment
import com.priratec.hundredmetres.R
import kotlinx.android.synthetic.main.fragment_my_join.*

class MyJoinFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_my_join
    }

    // All four option views share this fragment as their click listener, so onClick tells them
    // apart by view id.
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { v -> pop() }
        fl_transport_man.setOnClickListener(this)
        fl_delivery_man.setOnClickListener(this)
        fl_courier_station.setOnClickListener(this)
        fl_tally_man.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_transport_man -> start(JoinTMFragment())
            R.id.fl_delivery_man -> start(JoinDMFragment())
            // Only the courier-station screen is built through newInstance, here with an empty
            // Bundle that carries no arguments.
            R.id.fl_courier_station -> start(JoinCSFragment.newInstance(Bundle()))
            R.id.fl_tally_man -> start(JoinTAMFragment())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
