/*
 * Hosts a swipeable tab strip where each tab is a DailyHotListFragment for one goods category.
 * onLazyInitView fills a fixed category list and builds the pager straight away. Whenever the view
 * model's category list emits, the list is replaced and setupPager rebuilds the child fragments,
 * the pager adapter and the indicator. initView stores the type from the arguments, and setupPager
 * copies it into every child's bundle.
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
import kotlinx.android.synthetic.main.fragment_daily_hot_style.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class DailyHotStyleFragment : MVVMFragment<PanicBuyingViewModel>() {
    /**
     * Shared with setupPager, whose parameter is this same list in both callers, so the navigator
     * adapter reads whatever this list holds.
     */
    private val categories = ArrayList<MarketCategoryEntity>()
    private val fragments = ArrayList<Fragment>()
    private var listType = 1
    /**
     * Rebuilds everything on each call: the fragments are cleared and recreated, and a new adapter
     * and navigator replace the old ones, so nothing from an earlier category list survives.
     */
    private fun setupPager(categories: ArrayList<MarketCategoryEntity>) {
        fragments.clear()
        for (index in 0 until categories.size) {
            val args = Bundle().apply {
                putInt("type", listType)
                putInt("cid", categories[index].cid)
            }
            fragments.add(DailyHotListFragment.newInstance(args))
        }
        view_pager_various.adapter = FragmentListPagerAdapter(childFragmentManager, fragments)
        // Equal to the tab count, so no page is destroyed when it leaves the screen; with the 13
        // default categories the limit is 13.
        view_pager_various.offscreenPageLimit = categories.size
        val indicator = CommonNavigator(activity)
        // A pivot of 0.5 scrolls the strip so that the selected title sits near the horizontal
        // centre.
        indicator.scrollPivotX = 0.5f
        indicator.setSmoothScroll(true)
        indicator.setFollowTouch(true)
        indicator.setAdapter(object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return categories?.size ?: 0
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context).apply {
                    // MODE_EXACTLY uses lineWidth, giving a fixed 50 dp underline, 3 dp tall with
                    // 2 dp corners, no matter how wide the title is.
                    mode = LinePagerIndicator.MODE_EXACTLY
                    lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                    lineWidth = UIUtil.dip2px(context, 50.0).toFloat()
                    roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                    startInterpolator = AccelerateInterpolator()
                    endInterpolator = DecelerateInterpolator(2.0f)
                    setColors(this@DailyHotStyleFragment.resources.getColor(R.color.white))
                }
                return indicator
            }

            // i is the tab index. Clicking the title moves the pager to that page, while
            // ViewPagerHelper.bind below passes page changes back to the strip.
            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val titleView = ClipPagerTitleView(context).apply {
                    text = categories[i].name
                    textSize = dpToPx(12f)
                    textColor = this@DailyHotStyleFragment.resources.getColor(R.color.colorIndicator)
                    clipColor = this@DailyHotStyleFragment.resources.getColor(R.color.colorSort1)
                    setOnClickListener(View.OnClickListener {
                        view_pager_various.currentItem = i
                    })
                }
                return titleView
            }
        })
        magic_indicator.navigator = indicator
        ViewPagerHelper.bind(magic_indicator, view_pager_various)
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Builds the pager at once from local data, without waiting for the view model. Each child's
     * type comes from listType, so initView must already have set it or the default 1 is used.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Fixed category tabs shown by default
        categories.clear()
        categories.add(MarketCategoryEntity("美食", 6, "", 0))
        categories.add(MarketCategoryEntity("女装", 1, "", 0))
        categories.add(MarketCategoryEntity("男装", 9, "", 0))
        categories.add(MarketCategoryEntity("美妆", 3, "", 0))
        categories.add(MarketCategoryEntity("配饰", 12, "", 0))
        categories.add(MarketCategoryEntity("鞋品", 5, "", 0))
        categories.add(MarketCategoryEntity("数码家电", 8, "", 0))
        categories.add(MarketCategoryEntity("居家日用", 4, "", 0))
        categories.add(MarketCategoryEntity("户外运动", 13, "", 0))
        categories.add(MarketCategoryEntity("内衣", 10, "", 0))
        categories.add(MarketCategoryEntity("文娱车品", 7, "", 0))
        categories.add(MarketCategoryEntity("家装家纺", 14, "", 0))
        categories.add(MarketCategoryEntity("母婴", 2, "", 0))
        setupPager(categories)
    }

    /**
     * Uses the system display metrics, not the fragment's context; at a density of 3.0, 12 dp
     * becomes 36 px.
     */
    fun dpToPx(dpValue: Float): Float {
        val scale = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, scale)
    }
    override fun getLayoutId() = R.layout.fragment_daily_hot_style

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        title_bar.setRightImage3ClickListener(StyleSearchClickListener)
        listType = arguments.getInt("type")
        title_bar.setTitle("每日爆款")
    }

    override fun createViewModel() = PanicBuyingViewModel(mContext)

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // A server category list fully replaces the default tabs, and the whole pager is rebuilt
        // from it.
        observeData((viewModel as PanicBuyingViewModel?)?.getCategoryListData(), ValueListener<List<MarketCategoryEntity>> {
            categories.clear()
            categories.addAll(it)
            setupPager(categories)
        })

    }

    /**
     * Behaves the same as the list fragment's search listener: a stateless singleton that opens
     * search with type 1.
     */
    private object StyleSearchClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            val bundle = Bundle().apply {
                putInt("type", 1)
            }
            RxBus.getInstance().post(StartBrotherEvent(FreeSearchFragment.newInstance(bundle)))
        }
    }
}
