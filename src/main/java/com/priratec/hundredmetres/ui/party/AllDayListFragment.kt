/*
 * Builds a tabbed pager with one goods list page for each of a fixed set of categories. On lazy
 * init it fills the category list, creates an AllDayGoodsListFragment for each entry with that
 * entry's cid and a type of 2, and puts them in a ViewPager. A MagicIndicator CommonNavigator
 * draws one clickable title per category. ViewPagerHelper binds it to the pager so swipes and
 * title taps stay in sync. The categories and pages lists are the shared state: setupViewPager
 * reads the first to build the second, and the navigator adapter indexes categories by page
 * position. The MallPresenter observers only dismiss the loading dialog and show error messages.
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
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.ui.free.mall.MallPresenter
import kotlinx.android.synthetic.main.fragment_all_day_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class AllDayListFragment : MVVMFragment<MallPresenter>() {

    companion object {
        fun newInstance(): AllDayListFragment {
            val bundle = Bundle()
            val fragment = AllDayListFragment()
            // The bundle is empty, so no arguments are set for this fragment.
            fragment.arguments = bundle
            return fragment
        }
    }

    private val categories = ArrayList<MarketCategoryEntity>()
    private val pages = ArrayList<Fragment>()

    private var goodsType = 1


    override fun initView(savedInstanceState: Bundle?) {
        // With the empty bundle from newInstance the key is absent, and getInt returns 0,
        // replacing the initial 1.
        goodsType = arguments!!.getInt("goods_type")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Fixed category tabs: display name and goods category id
        categories.clear()
        // The list is cleared first, so a repeated lazy init rebuilds the thirteen tabs instead of
        // appending duplicates.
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

        // Tabs and pages both come from this one list, so tab i always opens page i.
        setupViewPager(categories)
    }

    private fun setupViewPager(categories: ArrayList<MarketCategoryEntity>) {
        // Pages are rebuilt from scratch, keeping their count and order equal to the categories
        // passed in.
        pages.clear()
        for (i in 0 until categories.size) {
            val bundle = Bundle()
            bundle.putInt("cid", categories[i].cid)
            // The child reads this as its listType and forwards it with "cid" to loadRankingList.
            bundle.putInt("type", 2)
            pages.add(AllDayGoodsListFragment.newInstance(bundle))
        }

        val adapter = FragmentListPagerAdapter(
                childFragmentManager,
                pages)
        view_pager_all_day.adapter = adapter
        // The limit equals the category count (13 here), so every page stays alive once created
        // rather than being torn down when swiped away.
        view_pager_all_day.offscreenPageLimit = categories.size
        var commonNavigator = CommonNavigator(activity)
        // A pivot of 0.5 scrolls the title strip so that the selected title sits in the middle.
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.isSmoothScroll = true
        commonNavigator.isFollowTouch = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            // Each index from 0 to getCount minus 1 is passed to getTitleView, which uses it to
            // index categories.
            override fun getCount() = categories?.size ?: 0

            override fun getIndicator(context: Context): IPagerIndicator? {
                val indicator = LinePagerIndicator(context)
                // In MODE_EXACTLY the line uses the fixed 30 dp width set below instead of the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY)
                indicator.setLineHeight(UIUtil.dip2px(context, 3.0).toFloat())
                indicator.setLineWidth(UIUtil.dip2px(context, 30.0).toFloat())
                indicator.setRoundRadius(UIUtil.dip2px(context, 2.0).toFloat())
                // The leading edge speeds up and the trailing edge slows down, so the line
                // stretches and then shrinks as the page changes.
                indicator.setStartInterpolator(AccelerateInterpolator())
                indicator.setEndInterpolator(DecelerateInterpolator(2.0f))
                indicator.setColors(resources.getColor(R.color.colorNo))
                return indicator
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView? {
                val pagerTitleView = ClipPagerTitleView(context)
                pagerTitleView.setText(categories[index].name)
                // 15 dp is converted to pixels with the system display metrics before being
                // passed, so at density 2.0 the value is 30.
                pagerTitleView.setTextSize(dpToPx(15.0f))
                pagerTitleView.setTextColor(resources.getColor(R.color.colorIndicator))
                // The clip color is drawn over the part of the text that the selection covers, and
                // colorIndicator is used for the rest.
                pagerTitleView.setClipColor(resources.getColor(R.color.colorSort1))
                pagerTitleView.setOnClickListener(View.OnClickListener {
                    // A tap only changes the pager page, and the indicator then follows through
                    // the ViewPagerHelper binding.
                    view_pager_all_day.currentItem = index
                })
                return pagerTitleView
            }
        }
        magic_indicator.navigator = commonNavigator
        ViewPagerHelper.bind(magic_indicator, view_pager_all_day)
    }

    fun dpToPx(dp: Float): Float {
        // The metrics come from Resources.getSystem() and not from the fragment's context, so only
        // the system display density affects the result.
        val metrics = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics)
    }

    override fun getLayoutId() = R.layout.fragment_all_day_list

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Any success value from the presenter just hides the activity's loading dialog.
        observeData((viewModel as MallPresenter?)?.objectValue, object : ValueListener<Any> {
            override fun accept(t: Any) {
                mActivity.dismissLoading()
            }
        })

        observeData((viewModel as MallPresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(t: String) {
                // An error string hides the loading dialog and is shown as a toast.
                mActivity.dismissLoading()
                ToastUtils.show(mContext, t)
            }
        })
    }

    override fun createViewModel(): MallPresenter {
        // The presenter is built from mContext when the base class asks for its view model.
        return MallPresenter(mContext)
    }

}
