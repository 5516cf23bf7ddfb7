/*
 * Hosts a tabbed pager of goods lists, one RealTimeGoodsListFragment per hard-coded category. On
 * first lazy initialization it fills the category list and calls setupViewPager. That method
 * creates the child fragments with each category's cid, attaches them through a
 * FragmentListPagerAdapter and builds a MagicIndicator navigator whose tab titles come from the
 * same list. ViewPagerHelper ties the indicator to the pager, and each title click selects its
 * page, so tab order and page order both follow category order. The MallPresenter view model feeds
 * only two observers, which dismiss the loading dialog and toast string values.
 */
package com.priratec.hundredmetres.ui.party

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.ui.free.mall.MallPresenter

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class RealTimeListFragment : MVVMFragment<MallPresenter>() {


    private val categories = ArrayList<MarketCategoryEntity>()
    private val fragments = ArrayList<Fragment>()
    private var goodsType = 1

    private fun setupViewPager(categories: ArrayList<MarketCategoryEntity>) {
        // Each category becomes one child page with type fixed at 1 and its own cid, added in list
        // order, so page i matches category i and tab i.
        for (i in categories.indices) {
            val bundle = Bundle()
            bundle.putInt("cid", categories[i].cid)
            bundle.putInt("type", 1)
            this.fragments.add(RealTimeGoodsListFragment.newInstance(bundle))

        }

        // Built with childFragmentManager so the pages are children of this fragment.
        val adapter = FragmentListPagerAdapter(childFragmentManager, fragments)

        requireView().findViewById<ViewPager>(R.id.view_pager_real_time).adapter = adapter
        // With 13 categories the limit is 13, larger than the distance between any two pages, so
        // the pager keeps every page attached once created and switching tabs does not rebuild a
        // list.
        requireView().findViewById<ViewPager>(R.id.view_pager_real_time).offscreenPageLimit = categories.size

        val commonNavigator = CommonNavigator(activity)
        // A pivot of 0.5 scrolls the tab strip so the selected title sits near the center, and
        // follow-touch moves the indicator with the finger during a swipe.
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.isSmoothScroll = true
        commonNavigator.isFollowTouch = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // Reads the same list the pages were built from, so the tab count equals the page
                // count.
                return categories?.size ?: 0
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth of 30 dp rather than at the
                // title width; the two interpolators ease its leading and trailing edges
                // differently while it slides.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                indicator.lineWidth = UIUtil.dip2px(context, 30.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(resources.getColor(R.color.colorNo))
                return indicator
            }


            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = ClipPagerTitleView(context)
                simplePagerTitleView.text = categories!![index].name

                // textSize receives pixels from dpToPx; on a screen with density 2.0, 15 becomes
                // 30.
                simplePagerTitleView.textSize = dpToPx(15f)
                simplePagerTitleView.textColor = resources.getColor(R.color.colorIndicator)
                simplePagerTitleView.clipColor = resources.getColor(R.color.colorSort1)
                // index is captured per title, so clicking tab 3 selects page 3.
                simplePagerTitleView.setOnClickListener { requireView().findViewById<ViewPager>(R.id.view_pager_real_time).currentItem = index }
                return simplePagerTitleView
            }
        }

        requireView().findViewById<MagicIndicator>(R.id.magic_indicator).navigator = commonNavigator
        // Binding forwards pager scrolling and selection to the indicator, so a swipe also moves
        // the highlight.
        ViewPagerHelper.bind(requireView().findViewById<MagicIndicator>(R.id.magic_indicator), requireView().findViewById<ViewPager>(R.id.view_pager_real_time))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The list is cleared before refilling so it ends with exactly these 13 entries; the
        // second constructor argument is the cid sent to each page.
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

        setupViewPager(categories)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    /**
     * Uses the system display metrics, so the result is the value times the screen density; for
     * example, 15 at density 3.0 gives 45.
     */
    fun dpToPx(float: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, float, Resources.getSystem().displayMetrics)
    }

    override fun createViewModel(): MallPresenter {
        return MallPresenter(mContext)
    }

    companion object {

        /**
         * Passes an empty bundle, and initView reads goods_type from it with getInt, which gives 0
         * for a missing key.
         */
        fun newInstance(): RealTimeListFragment {
            val bundle = Bundle()
            val fragment = RealTimeListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_real_time_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        goodsType = arguments!!.getInt("goods_type")
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Any object value only dismisses the loading dialog.
        observeData((viewModel as MallPresenter?)?.objectValue, object : ValueListener<Any?> {
            override fun accept(data: Any?) {
                mActivity.dismissLoading()
            }
        })
        // A string value dismisses the loading dialog and is shown to the user as a toast.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(data: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(mContext, data)
            }
        })
    }
}
