/*
 * Hosts a pager of brand-list pages, one BrandColumnListFragment per category, each given that
 * category's cid, under a MagicIndicator tab strip. onLazyInitView fills a fixed set of categories
 * and builds the tabs. If the view model's category list emits, its contents replace the set and
 * initTabs runs again. Each call to initTabs creates new pages, a new pager adapter and a new
 * navigator.
 */
package com.priratec.hundredmetres.ui.party

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.TypedValue
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.renvafen.utils.DeviceUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MarketCategoryEntity
import kotlinx.android.synthetic.main.fragment_brand_column.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class BrandColumnFragment : MVVMFragment<PanicBuyingViewModel>() {

    /**
     * The arguments bundle is empty; this fragment reads nothing from it.
     */
    companion object Factory {
        fun newInstance(): BrandColumnFragment {
            val fragment = BrandColumnFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment

        }
    }


    private var pageLimit: Int = 1
    /**
     * The navigator adapter reads this same list object lazily in getCount and getTitleView, so
     * clearing and refilling it changes what the tabs report.
     */
    private var categories = ArrayList<MarketCategoryEntity>()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Clearing first keeps a repeated lazy init from appending duplicate categories.
        categories.clear()
        categories.add(MarketCategoryEntity("美食", 6, "", 0))
        categories.add(MarketCategoryEntity("女装", 1, "", 0))
        categories.add(MarketCategoryEntity("男装", 9, "", 0))
        categories.add(MarketCategoryEntity("美妆", 3, "", 0))
        categories.add(MarketCategoryEntity("居家日用", 4, "", 0))
        categories.add(MarketCategoryEntity("配饰", 12, "", 0))
        categories.add(MarketCategoryEntity("鞋品", 5, "", 0))
        categories.add(MarketCategoryEntity("数码家电", 8, "", 0))
        categories.add(MarketCategoryEntity("户外运动", 13, "", 0))
        categories.add(MarketCategoryEntity("内衣", 10, "", 0))
        categories.add(MarketCategoryEntity("文娱车品", 7, "", 0))
        categories.add(MarketCategoryEntity("箱包", 11, "", 0))
        categories.add(MarketCategoryEntity("家装家纺", 14, "", 0))
        categories.add(MarketCategoryEntity("母婴", 2, "", 0))
        initTabs(categories)
    }

    /**
     * Index i here matches tab i in the navigator, because both are built from the same categories
     * list in order.
     */
    private var pages = ArrayList<Fragment>()

    /**
     * Converts with the system display metrics, for example 15 dp at density 2.0 gives 30 px.
     */
    fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_brand_column
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Passes false to DeviceUtils.setStatusBarLightMode for the host activity.
        DeviceUtils.setStatusBarLightMode(mActivity, false)
        rl_back.setOnClickListener {
            pop()
        }
    }

    override fun createViewModel(): PanicBuyingViewModel {
        return PanicBuyingViewModel(mContext)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // The server list replaces the fixed defaults in place; initTabs then rebuilds pages and
        // tabs for the new count.
        observeData((viewModel as PanicBuyingViewModel?)?.getCategoryListData(), ValueListener<List<MarketCategoryEntity>> { list ->
            categories.clear()
            categories.addAll(list)
            initTabs(categories)
        })
    }

    private fun initTabs(categories: ArrayList<MarketCategoryEntity>) {
        val n = categories.size
        pages.clear()
        for (i in 0 until n) {
            val bundle = Bundle()
            // Each page receives only its category's cid under the "cid" key.
            bundle.putInt("cid", categories[i].cid)
            pages.add(BrandColumnListFragment.newInstance(bundle))
        }
        val mMyFragmentPagerAdapter = FragmentListPagerAdapter(childFragmentManager, pages)
        view_pager_various.adapter = mMyFragmentPagerAdapter
        // ViewPager keeps this many pages on each side of the current one, so with a limit equal
        // to the page count every page stays alive once it has been created.
        view_pager_various.offscreenPageLimit = categories.size

        // Tab strip above the pager, one title per category
        val commonNavigator = CommonNavigator(activity)
        // A pivot of 0.5 scrolls the strip so that the selected title stays centered.
        commonNavigator.setScrollPivotX(0.5f)
        commonNavigator.setSmoothScroll(true)
        commonNavigator.setFollowTouch(true)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                // Returns the live size of the list that was passed in, so the tab count follows
                // any later refill of that list.
                return if (null == categories) 0 else categories.size

            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.mode = 2
                // Sets the indicator line to 3 dp high and 30 dp wide, with 2 dp rounded ends.
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 30.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                // The start edge accelerates and the end edge decelerates, so the line stretches
                // and then catches up while it moves between tabs.
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(resources.getColor(R.color.white))
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val labeledView = ClipPagerTitleView(context)
                // The title at index comes from categories[index].name. A tap sets the pager to
                // the same index, so tabs and pages must stay in the same order.
                labeledView.text = categories[index].name
                labeledView.textSize = dpToPx(15f)
                labeledView.setTextColor(resources.getColor(R.color.white))
                labeledView.clipColor = resources.getColor(R.color.white)
                labeledView.setOnClickListener {
                    view_pager_various.setCurrentItem(index)
                }
                return labeledView
            }
        }
        magic_indicator.setNavigator(commonNavigator)
        // The binding keeps the strip's position in step with the pager's swipes and page changes.
        ViewPagerHelper.bind(magic_indicator, view_pager_various)
    }
}
