/*
 * Shows a titled screen with one tab and list page per market category, where the category list is
 * loaded through PanicBuyingViewModel. initView reads the "type" argument, which picks the title
 * and is later copied into every page. onLazyInitView starts the category load. The observer
 * registered in onViewModelCreated receives each list, copies it into categories and calls
 * setupCategories, which rebuilds the pages, the pager adapter and the MagicIndicator tab strip
 * bound to the pager. The arguments must contain "type" before initView runs.
 */
package com.priratec.hundredmetres.ui.party

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import com.renvafen.fragmentation.BaseFragment
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.search.FreeSearchFragment

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class ShakeWellGoodsFragment : MVVMFragment<PanicBuyingViewModel>() {

    companion object {}

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * The category load waits until lazy init, and the result arrives through the observer set up
     * in onViewModelCreated. With a null viewModel the safe call skips the load.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        (viewModel as PanicBuyingViewModel?)?.loadMarketCategoryOne()
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_various_modules

    /**
     * Latest category list. The navigator adapter reads it for tab count and titles, so it is
     * refilled in place rather than replaced.
     */
    private val categories = ArrayList<MarketCategoryEntity>()
    /**
     * One VariousModuleListFragment per category, at the same index as its tab.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Starts at 1 and is overwritten from the arguments in initView.
     */
    private var type = 1

    override fun createViewModel(): PanicBuyingViewModel {
        return PanicBuyingViewModel(context)
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        (findViewCached(R.id.title_bar) as AppTitleBar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        (findViewCached(R.id.title_bar) as AppTitleBar).setRightImage3ClickListener(object : View.OnClickListener {
            // The search button always posts a StartBrotherEvent for FreeSearchFragment with
            // "type" 1, whatever this screen's type is.
            override fun onClick(v: View?) {
                val bundle = Bundle()
                bundle.putInt("type", 1)
                RxBus.getInstance().post(StartBrotherEvent(FreeSearchFragment.newInstance(bundle) as BaseFragment))
            }
        })

        val bundle = arguments
        // The `!!` throws if no arguments were set. If "type" is absent, getInt returns 0, no
        // title branch matches and the title stays empty.
        type = bundle!!.getInt("type")
        var title = ""
        // Only 1 and 2 set a fixed title string. Any other value leaves the title empty.
        when (type) {
            1 -> {
                title = "限时秒杀"
            }
            2 -> {
                title = "抖好货"
            }
        }

        (findViewCached(R.id.title_bar) as AppTitleBar).setTitle(title)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        val viewModel = viewModel as PanicBuyingViewModel?
        observeData(viewModel?.getCategoryListData(), object : ValueListener<List<MarketCategoryEntity>> {
            override fun accept(value: List<MarketCategoryEntity>) {
                // Clearing before addAll makes a repeated emission replace the list rather than
                // append to it.
                categories.clear()
                categories.addAll(value)
                setupCategories(categories)
            }
        })
    }

    /**
     * Rebuilds the pages and tabs from the given list. For example, 4 categories give 4 pages,
     * each with args {type, cid}, an offscreen limit of 4 that keeps them all alive, and 4 tabs.
     */
    private fun setupCategories(categories: ArrayList<MarketCategoryEntity>) {
        // Clearing keeps the page count equal to the category count when new data arrives.
        fragments.clear()
        for (i in 0 until categories.size) {
            val args = Bundle()
            args.putInt("type", type)
            args.putInt("cid", categories[i].cid)
            fragments.add(VariousModuleListFragment.newInstance(args))
        }

        // 初始化各fragment
        val adapter = FragmentListPagerAdapter(childFragmentManager, fragments)
        (findViewCached(R.id.view_pager_various) as ViewPager).adapter = adapter

        (findViewCached(R.id.view_pager_various) as ViewPager).offscreenPageLimit = categories.size

        // A scrollPivotX of 0.5 pivots the tab strip scroll on its middle. Smooth scroll and
        // follow-touch make the indicator track page swipes.
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.isSmoothScroll = true
        commonNavigator.isFollowTouch = true
        // 设置自定义实现的IPagerNavigator的实现类的适配器
        commonNavigator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // One tab per category, matching the page count.
                return if (categories == null) 0 else categories.size
            }

            // 自定义指示器
            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                // Sizes are given in dp and converted to pixels: a 3dp high, 50dp wide white line
                // with 2dp rounded corners.
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 50.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(resources.getColor(R.color.white))
                return indicator
            }

            // 自定义页标题
            override fun getTitleView(context: Context, position: Int): IPagerTitleView? {
                // The tab title comes from the category at the same position, and tapping it jumps
                // the pager to that page.
                val commonPagerTitleView = ClipPagerTitleView(context)
                commonPagerTitleView.text = categories.get(position).name
                commonPagerTitleView.textSize = dpToPx(12f)
                commonPagerTitleView.textColor = resources.getColor(R.color.colorIndicator)
                commonPagerTitleView.clipColor = resources.getColor(R.color.colorSort1)
                commonPagerTitleView.setOnClickListener { (findViewCached(R.id.view_pager_various) as ViewPager).currentItem = position }
                return commonPagerTitleView
            }
        })

        (findViewCached(R.id.magic_indicator) as MagicIndicator).navigator = commonNavigator
        // Links the indicator to the pager, so swipes and page changes move the tab selection.
        ViewPagerHelper.bind(findViewCached(R.id.magic_indicator) as MagicIndicator, findViewCached(R.id.view_pager_various) as ViewPager)
    }


    /**
     * Converts dp to pixels with the system display density. For example, 12dp at density 3.0
     * gives 36f.
     */
    fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
    }

}
