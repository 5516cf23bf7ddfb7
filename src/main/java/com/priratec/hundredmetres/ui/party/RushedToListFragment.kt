/*
 * Shows three ranking lists in one pager and lets three radio buttons switch between them. The
 * pages are built once in initView, in the same order as the pager indices that onClick uses.
 * Every tap first resets all three buttons to the plain style, then gives the tapped button the
 * selected style and moves the pager to its page. The views come through findViewCached, and
 * onDestroyView calls clearViewCache once the view is torn down.
 */
package com.priratec.hundredmetres.ui.party

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout

import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.widget.dialog.NoScrollViewPager

class RushedToListFragment : MVVMFragment<PanicBuyingViewModel>(), View.OnClickListener {

    companion object {
        /**
         * Passes an empty arguments bundle, so callers supply nothing and this class reads no
         * arguments.
         */
        fun newInstance(): RushedToListFragment {
            val args = Bundle()
            val fragment = RushedToListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Holds the pager pages in tab order. Index 0 is the real-time list, 1 the all-day list and 2
     * the hot-cakes list, and the indices in onClick must match this order.
     */
    private val fragments = ArrayList<Fragment>()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_rushed_to_list

    override fun createViewModel(): PanicBuyingViewModel {
        return PanicBuyingViewModel(context)
    }

    /**
     * Wires the close button and the three tab buttons, builds the three pages and shows page 0
     * with the real-time button styled as selected. This matches the state onClick produces for
     * that button.
     */
    override fun initView(savedInstanceState: Bundle?) {
        (findViewCached(R.id.btn_close_rushed) as RelativeLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        (findViewCached(R.id.btn_real_time_list) as RadioButton).setOnClickListener(this)
        (findViewCached(R.id.btn_all_day_list) as RadioButton).setOnClickListener(this)
        (findViewCached(R.id.btn_hot_cakes_list) as RadioButton).setOnClickListener(this)

        // The order of these adds fixes the page index of each list.
        fragments.add(RealTimeListFragment.newInstance())
        fragments.add(AllDayListFragment.newInstance())
        val bundle = Bundle()
        // Only the third page gets arguments: its bundle carries "type" set to 3.
        bundle.putInt("type", 3)
        fragments.add(AllKindsOfListFragment.newInstance(bundle))

        // The adapter gets this same list. With three pages, an offscreen limit of 3 keeps every
        // page alive, so switching tabs does not rebuild them. The selected look is 15sp text in
        // colorRushedSelect with the shape_rushed_btn background.
        val pagerAdapter = FragmentListPagerAdapter(childFragmentManager, fragments)
        (findViewCached(R.id.view_pager_rushed) as NoScrollViewPager).adapter = pagerAdapter
        (findViewCached(R.id.view_pager_rushed) as NoScrollViewPager).currentItem = 0
        (findViewCached(R.id.view_pager_rushed) as NoScrollViewPager).offscreenPageLimit = 3
        (findViewCached(R.id.radio_group_rushed) as RadioGroup).check(R.id.btn_real_time_list)
        (findViewCached(R.id.view_pager_rushed) as NoScrollViewPager).setCurrentItem(0, true)
        (findViewCached(R.id.btn_real_time_list) as RadioButton).setTextColor(resources.getColor(R.color.colorRushedSelect))
        (findViewCached(R.id.btn_real_time_list) as RadioButton).setTextSize(15f)
        (findViewCached(R.id.btn_real_time_list) as RadioButton).background = resources.getDrawable(R.drawable.shape_rushed_btn)
    }

    /**
     * Only delegates to the superclass and adds no loading of its own.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
    }

    /**
     * Handles the three tab buttons. A null view or any other id matches no branch, so nothing
     * changes.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Real-time button: after the reset, the pager moves to page 0 and this button is
            // restyled as selected.
            R.id.btn_real_time_list -> {
                resetTabStyles()
                (findViewCached(R.id.view_pager_rushed) as NoScrollViewPager).setCurrentItem(0, true)
                (findViewCached(R.id.btn_real_time_list) as RadioButton).setTextColor(resources.getColor(R.color.colorRushedSelect))
                (findViewCached(R.id.btn_real_time_list) as RadioButton).setTextSize(15f)
                (findViewCached(R.id.btn_real_time_list) as RadioButton).background = resources.getDrawable(R.drawable.shape_rushed_btn)
            }

            // All-day button: the pager moves to page 1.
            R.id.btn_all_day_list -> {
                resetTabStyles()
                (findViewCached(R.id.view_pager_rushed) as NoScrollViewPager).setCurrentItem(1, true)
                (findViewCached(R.id.btn_all_day_list) as RadioButton).setTextColor(resources.getColor(R.color.colorRushedSelect))
                (findViewCached(R.id.btn_all_day_list) as RadioButton).setTextSize(15f)
                (findViewCached(R.id.btn_all_day_list) as RadioButton).background = resources.getDrawable(R.drawable.shape_rushed_btn)
            }

            // Hot-cakes button: the pager moves to page 2.
            R.id.btn_hot_cakes_list -> {
                resetTabStyles()
                (findViewCached(R.id.view_pager_rushed) as NoScrollViewPager).setCurrentItem(2, true)
                (findViewCached(R.id.btn_hot_cakes_list) as RadioButton).setTextColor(resources.getColor(R.color.colorRushedSelect))
                (findViewCached(R.id.btn_hot_cakes_list) as RadioButton).setTextSize(15f)
                (findViewCached(R.id.btn_hot_cakes_list) as RadioButton).background = resources.getDrawable(R.drawable.shape_rushed_btn)
            }
        }
    }

    /**
     * Gives all three buttons the plain look: white text at 13sp and no background. Every onClick
     * branch runs it first, so only one button keeps the selected style.
     */
    private fun resetTabStyles() {
        (findViewCached(R.id.btn_real_time_list) as RadioButton).setTextColor(resources.getColor(R.color.white))
        (findViewCached(R.id.btn_real_time_list) as RadioButton).setTextSize(13f)
        (findViewCached(R.id.btn_real_time_list) as RadioButton).background = null

        (findViewCached(R.id.btn_all_day_list) as RadioButton).setTextColor(resources.getColor(R.color.white))
        (findViewCached(R.id.btn_all_day_list) as RadioButton).setTextSize(13f)
        (findViewCached(R.id.btn_all_day_list) as RadioButton).background = null

        (findViewCached(R.id.btn_hot_cakes_list) as RadioButton).setTextColor(resources.getColor(R.color.white))
        (findViewCached(R.id.btn_hot_cakes_list) as RadioButton).setTextSize(13f)
        (findViewCached(R.id.btn_hot_cakes_list) as RadioButton).background = null
    }

}
