/*
 * Hosts a three-tab screen whose bottom bar switches between an order page, a wallet page and a
 * plans page. On a fresh start, onEnterAnimationEnd creates all three children and loads them into
 * one container. After a system restore, it finds them by class instead of creating duplicates.
 * The saved tab index is restored both there and in initView. onClick turns a button id into a
 * position, and switchTab shows that fragment, hides the current one and updates the highlight, so
 * child i of ll_main_bottom_tab must match fragments[i].
 */
package com.priratec.hundredmetres.ui.main

import android.os.Bundle
import android.view.View
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.LogUtil
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.ui.home.PlansFragment
import com.priratec.hundredmetres.ui.order.TMOrderFragment
import com.priratec.hundredmetres.ui.wallet.WalletFragment
import kotlinx.android.synthetic.main.fragment_tm_main.*

class TMMainFragment : BaseFragment(), View.OnClickListener {

    companion object

    // Order, wallet and plans occupy slots 0, 1 and 2, matching the tab buttons' positions.
    private val fragments = arrayOfNulls<BaseFragment>(3)

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        /**
         * 防止多次创建Fragment
         */
        if (savedInstanceState == null) {
            fragments[0] = TMOrderFragment.newInstance()
            fragments[1] = WalletFragment.newInstance()
            fragments[2] = PlansFragment.newInstance()
            // All tabs share one container and are attached once, so later switches only toggle
            // visibility.
            loadMultipleRootFragment(R.id.fragment_container, 0,
                    fragments[0],
                    fragments[1],
                    fragments[2])
        } else {
            LogUtil.i("从系统恢复..................")
            currentTabIndex = savedInstanceState.getInt("currentTabIndex")
            fragments[0] = findChildFragment(TMOrderFragment::class.java)
            fragments[1] = findChildFragment(WalletFragment::class.java)
            fragments[2] = findChildFragment(PlansFragment::class.java)
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Same key that both restore paths in this class read.
        outState?.putInt("currentTabIndex", currentTabIndex)
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_tm_main
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Restoring here makes the highlight use the saved index rather than the default 0.
        if (savedInstanceState != null) currentTabIndex = savedInstanceState.getInt("currentTabIndex")
        ll_main_bottom_tab.getChildAt(currentTabIndex).isSelected = true
        btn_container_order.setOnClickListener(this)
        btn_container_wallet.setOnClickListener(this)
        btn_container_plans.setOnClickListener(this)
    }

    /**
     * 当前选中的tab下标
     */
    private var currentTabIndex = 0

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_container_order -> {
                switchTab(0)
            }
            R.id.btn_container_wallet -> {
                switchTab(1)
            }
            R.id.btn_container_plans -> {
                switchTab(2)
            }
        }

    }

    /**
     * 切换按钮
     *
     * @param position
     */
    private fun switchTab(position: Int) {
        // 如果点击了当前的tab, 则直接返回不做处理
        if (currentTabIndex == position) return

        // Example: on tab 0, tapping wallet runs switchTab(1), showing fragments[1] and hiding
        // fragments[0]; tapping order again returns early.
        showHideFragment(fragments[position], fragments[currentTabIndex])
        // 把上一次选中的tab设为未选中状态
        ll_main_bottom_tab.getChildAt(currentTabIndex).isSelected = false
        // 当前tab设置为选中状态
        ll_main_bottom_tab.getChildAt(position).isSelected = true
        // 更新目前被选中的tab下标
        currentTabIndex = position
    }
}
