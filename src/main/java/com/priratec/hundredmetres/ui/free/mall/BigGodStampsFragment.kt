/*
 * Shows a pager of goods lists, one page per category, with a scrolling tab strip above it.
 * initView only sets up the status bar and the back button. The pages are built later in
 * onLazyInitView, which fills categories with thirteen fixed entries and passes them to
 * setupViewPager. That method creates one BigStampsListFragment per category, carrying its cid in
 * the page's arguments, then builds a CommonNavigator whose titles and indicator follow the
 * ViewPager through ViewPagerHelper.
 */
package com.priratec.hundredmetres.ui.free.mall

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
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.model.MarketCategoryEntity

import kotlinx.android.synthetic.main.fragment_big_god_stamps.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class BigGodStampsFragment : MVVMFragment<BasePresenter>() {

    /**
     * Filled in onLazyInitView. Its order sets both tab order and page order, and each entry's cid
     * is the only value its page receives.
     */
    private var categories = ArrayList<MarketCategoryEntity>()
    /**
     * Holds one child fragment per category, at the same index as its entry in categories. The
     * pager adapter and the tab click handlers both rely on that match.
     */
    private val fragments = ArrayList<Fragment>()

    /**
     * Delegates to createPresenter, so the view model is always a MallPresenter seen through its
     * BasePresenter type.
     */
    override fun createViewModel(): BasePresenter {
       return createPresenter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        // Tapping the left area of the title bar calls pop to leave this screen.
        title_bar.setLeftLayoutClickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_big_god_stamps
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Clearing first means the thirteen entries below make up the whole list each time this
        // runs.
        categories.clear()
        categories.add(MarketCategoryEntity("全部", 1, "", 0))
        categories.add(MarketCategoryEntity("美食", 6, "", 0))
        categories.add(MarketCategoryEntity("美妆", 3, "", 0))
        categories.add(MarketCategoryEntity("男装", 9, "", 0))
        categories.add(MarketCategoryEntity("配饰", 12, "", 0))
        categories.add(MarketCategoryEntity("鞋品", 5, "", 0))
        categories.add(MarketCategoryEntity("数码家电", 8, "", 0))
        categories.add(MarketCategoryEntity("居家日用", 4, "", 0))
        categories.add(MarketCategoryEntity("内衣", 10, "", 0))
        categories.add(MarketCategoryEntity("户外运动", 13, "", 0))
        categories.add(MarketCategoryEntity("文娱车品", 7, "", 0))
        categories.add(MarketCategoryEntity("家装家纺", 14, "", 0))
        categories.add(MarketCategoryEntity("母婴", 2, "", 0))
        setupViewPager(categories)
    }

    private fun setupViewPager(categories: ArrayList<MarketCategoryEntity>) {
        // Each page gets a fresh Bundle holding only cid. For example, the third entry yields a
        // page whose argument cid is 3.
        for (i in 0 until categories.size) {
            val bundle = Bundle()
            bundle.putInt("cid", categories[i].cid)
            fragments.add(BigStampsListFragment.Companion.newInstance(bundle))
        }
        val adaptar = FragmentListPagerAdapter(childFragmentManager, fragments)
        view_pager_stamps.adapter = adaptar
        // With the limit equal to the page count (13 here), the pager keeps every page alive while
        // the user swipes between them.
        view_pager_stamps.offscreenPageLimit = categories.size

        // 初始化tablayout
        val commonNavigator = CommonNavigator(activity)
        // A pivot of 0.5 scrolls the selected title toward the middle of the strip. Follow-touch
        // makes the indicator move with the finger during a swipe.
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.isSmoothScroll = true
        commonNavigator.isFollowTouch = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return categories.size
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 30 dp lineWidth whatever the title
                // width. At a density of 2.0, that is 60 px wide and 6 px high.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 30.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(resources.getColor(R.color.colorSort1))
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
                val simplePagerTitleView = ClipPagerTitleView(context!!)
                simplePagerTitleView.text = categories[index].name
                // dpToPx turns 12 dp into pixels using the system density. For example, 12 dp
                // becomes 36 px at a density of 3.0.
                simplePagerTitleView.textSize = dpToPx(12.0f)
                simplePagerTitleView.textColor = resources.getColor(R.color.colorIndicator)
                simplePagerTitleView.clipColor = resources.getColor(R.color.colorSort1)
                simplePagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // index is captured separately for each title, so a tap selects the
                        // matching page.
                        view_pager_stamps.currentItem = index
                    }
                })
                return simplePagerTitleView
            }
        }
        magic_indicator.navigator = commonNavigator
        // Binding forwards the pager's scroll and selection callbacks to the indicator, which
        // keeps the highlighted tab and the visible page in step.
        ViewPagerHelper.bind(magic_indicator, view_pager_stamps)
    }

    /**
     * Scales by Resources.getSystem() display metrics rather than this fragment's own resources.
     */
    fun dpToPx(dipValue: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            dipValue, Resources.getSystem().displayMetrics)
    }

    /**
     * Each call builds a new MallPresenter from the current context.
     */
    protected fun createPresenter(): MallPresenter{
        return MallPresenter(context)
    }
}
