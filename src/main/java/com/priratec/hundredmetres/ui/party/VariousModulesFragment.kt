/*
 * Shows one pager page per market category, each a VariousModuleListFragment, under a scrollable
 * tab strip. initView titles the screen from the "type" argument and asks the view model for
 * categories. The observer copies each result into categories and calls initTabs, which rebuilds
 * the child fragments, pager adapter and tab navigator from scratch. Every page gets the same list
 * type, and the title bar's search icon opens a search screen through the event bus.
 */
package com.priratec.hundredmetres.ui.party

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.search.FreeSearchFragment
import kotlinx.android.synthetic.main.fragment_various_modules.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class VariousModulesFragment : MVVMFragment<MarketCategoryViewModel>() {

    /**
     * Both lists are cleared and refilled on each category result, so they track the latest
     * result.
     */
    private val categories = ArrayList<MarketCategoryEntity>()
    private val fragments = ArrayList<Fragment>()
    /**
     * Read from the "type" argument in initView; it picks the title and is forwarded unchanged to
     * every page.
     */
    private var listType = 1

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
    }


    /**
     * dp转px
     */
    fun dpToPx(dpVal: Float): Float {
        // Converts with the system display metrics, not this fragment's context; at density 2.0,
        // 12 dp gives 24.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal,
            Resources.getSystem().displayMetrics
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_various_modules
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener {
            // The title bar's back button pops this fragment.
            pop();
        }
        title_bar.setRightImage3ClickListener(SearchClickListener)
        listType = arguments!!.getInt("type")
        title_bar.setTitle(
            when (listType) {
                3 -> "淘抢购"
                4 -> "聚划算"
                else -> ""
            }
        )
        (viewModel as MarketCategoryViewModel?)?.loadMarketCategoryTwo()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        observeData((viewModel as MarketCategoryViewModel?)?.getCategoryListData(), object : ValueListener<List<MarketCategoryEntity>> {
            override fun accept(value: List<MarketCategoryEntity>) {
                // Replaces rather than appends, so a repeated result does not duplicate tabs.
                categories.clear()
                categories.addAll(value)
                initTabs(categories)
            }
        })

    }

    override fun createViewModel(): MarketCategoryViewModel {
        return MarketCategoryViewModel(mContext)
    }

    //获取分类信息并初始化tab和viewpager数据
    private fun initTabs(tabs: ArrayList<MarketCategoryEntity>) {
        // Old pages are dropped before one new page per category is created, each with its own
        // "cid".
        fragments.clear()
        for (i in tabs.indices) {
            val bundle = Bundle()
            bundle.putInt("type", listType)
            bundle.putInt("cid", tabs[i].cid)
            fragments.add(VariousModuleListFragment.newInstance(bundle))
        }
        val adapter = FragmentListPagerAdapter(childFragmentManager, fragments)
        view_pager_various!!.adapter = adapter
        // Keeps every page alive, not just the neighbours: with 6 categories the limit is 6.
        // ViewPager raises a value below 1, as with no categories, to 1.
        view_pager_various!!.offscreenPageLimit = tabs.size
        val commonNavigator = CommonNavigator(activity)
        // Keeps the selected tab centred in the strip and lets the indicator move with a swipe.
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.setSmoothScroll(true)
        commonNavigator.isFollowTouch = true
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return if (tabs == null) 0 else tabs.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator =
                    LinePagerIndicator(context)
                // Draws a fixed 50 dp line rather than one matching the title width. The two
                // interpolators move the line's ends at different rates, so it stretches during a
                // page change.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.lineHeight =
                    UIUtil.dip2px(context, 3.0).toFloat()
                linePagerIndicator.lineWidth =
                    UIUtil.dip2px(context, 50.0).toFloat()
                linePagerIndicator.roundRadius =
                    UIUtil.dip2px(context, 2.0).toFloat()
                linePagerIndicator.startInterpolator =
                    AccelerateInterpolator()
                linePagerIndicator.endInterpolator =
                    DecelerateInterpolator(2.0f)
                linePagerIndicator.setColors(
                    resources.getColor(R.color.white))
                return linePagerIndicator
            }

            override fun getTitleView(
                context: Context,
                index: Int
            ): IPagerTitleView {
                val ccTransformIndexView =
                    ClipPagerTitleView(context)
                ccTransformIndexView.text = tabs[index].name
                ccTransformIndexView.textSize = dpToPx(12f)
                ccTransformIndexView.textColor =
                    resources.getColor(R.color.colorIndicator)
                // Paints the part of the title revealed as its page becomes selected, over the
                // base textColor.
                ccTransformIndexView.clipColor =
                    resources.getColor(R.color.colorSort1)
                // Tapping a tab switches the page; the ViewPagerHelper binding below moves the
                // strip as pages are swiped.
                ccTransformIndexView.setOnClickListener { view -> //切换VP数据
                    view_pager_various.setCurrentItem(index)
                }
                return ccTransformIndexView
            }
        })
        magic_indicator!!.setNavigator(commonNavigator)
        ViewPagerHelper.bind(magic_indicator, view_pager_various)
    }



    /**
     * Stateless singleton shared by every instance; it opens search with type 1 whatever this
     * screen's list type is.
     */
    internal object SearchClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            val bundle = Bundle()
            bundle.putInt("type", 1)
            RxBus.getInstance().post(StartBrotherEvent(FreeSearchFragment.newInstance(bundle)))
        }
    }

    companion object {

        /**
         * Attaches args to a new instance; initView needs "type" in them.
         */
        fun newInstance(args: Bundle): VariousModulesFragment {
            val fragment = VariousModulesFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
