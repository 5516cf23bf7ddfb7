/*
 * Shows a shopping-mall screen with a banner carousel above a swipeable tab strip of product
 * categories, each tab backed by its own list fragment. In onLazyInitView it asks the
 * MallPresenter for banners and builds a fixed category list. The banner list arrives later
 * through LiveData observed in onViewModelCreated and is passed to setupBanners. The carousel is
 * started in onSupportVisible and stopped in onSupportInvisible. The search button posts an RxBus
 * event that carries the goods type read from the arguments in initView, so the fragment must be
 * built through newInstance with arguments set.
 */
package com.priratec.hundredmetres.ui.free.mall.pdd

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.BannerPagerAdapter
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.MallPresenter
import com.priratec.hundredmetres.ui.free.search.FreeSearchFragment
import com.priratec.hundredmetres.widget.DurationScroller

import kotlinx.android.synthetic.main.fragment_pdd_mall.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

/**
 * 拼多多商城界面
 */
class PDDMallFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {

    /**
     * One child fragment per category, appended in the same order as categories, so tab index i
     * shows page i.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Cleared and refilled in onLazyInitView; the order of entries is the tab order.
     */
    private val categories = ArrayList<MarketCategoryEntity>()


    override fun getLayoutId(): Int
        = R.layout.fragment_pdd_mall

    /**
     * Overwritten in initView from the "goods_type" argument, and forwarded to the search screen.
     */
    private var goodsType = 1

    /**
     * Stays null until the first non-empty banner list arrives, so it marks whether the first-time
     * setup has run.
     */
    private var bannerAdapter: BannerPagerAdapter? = null

    /**
     * 更新banner
     */
    private fun setupBanners(list: ArrayList<BannerListEntity>) {
        // The first call installs the custom scroller, creates the adapter and attaches the page
        // listener; later calls only swap the data in and refresh the pager.
        if (bannerAdapter == null) {
            setupBannerScroller()
            bannerAdapter = BannerPagerAdapter(context, vp_home_banner)
            bannerAdapter?.setBanners(list)
            vp_home_banner.adapter = bannerAdapter
            vp_home_banner.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(i: Int) {
                    super.onPageSelected(i)
                    // The modulo maps a page index onto a real banner index: with 3 banners, page
                    // 7 selects dot 1. The fallback of 1 avoids a modulo by zero while the adapter
                    // is null.
                    ll_home_dot_group.setSelectPosition(i % (bannerAdapter?.getRealCount() ?: 1))
                }
            })
        } else {
            bannerAdapter?.setBanners(list)
            bannerAdapter?.notifyDataSetChanged()
        }
        // Runs on both paths, so the dot count always follows the size of the latest list.
        ll_home_dot_group.setDotCount(bannerAdapter?.getRealCount() ?: 1, 0)
    }


    private fun setupCategories(categoryList: ArrayList<MarketCategoryEntity>) {
        //循环数据源创建fragment
        for (i in categoryList.indices) {
            val args = Bundle()
            // Each list fragment receives its category id under "cid"; for example, the "美食" tab
            // gets cid 11.
            args.putInt("cid", categoryList[i].cid)
            fragments.add(PDDMallListFragment.newInstance(args))
        }

        //为viewPager设置适配器
        val pagerAdapter = FragmentListPagerAdapter(childFragmentManager, fragments)
        view_pager_pdd.adapter = pagerAdapter
        // The limit equals the category count, so once pages are created they stay alive instead
        // of being destroyed when swiped away.
        view_pager_pdd.offscreenPageLimit = categoryList.size
        val commonNavigator = CommonNavigator(activity)
        // A pivot of 0.5 keeps the selected title scrolled toward the middle of the strip.
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.isSmoothScroll = true
        commonNavigator.isFollowTouch = true
        //设置适配器
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return categoryList?.size ?: 0
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.setMode(2)
                indicator.setLineHeight(UIUtil.dip2px(context, 3.0).toFloat())
                indicator.lineWidth = UIUtil.dip2px(context, 30.0).toFloat()
                indicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2.0f)
                indicator.setColors(resources.getColor(R.color.colorNo))
                return indicator
            }

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val simplePagerTitleView = ClipPagerTitleView(context)
                simplePagerTitleView.text = categoryList[i].name
                // Converts 15 dp to pixels with toDip; on a screen with density 3 this gives 45.
                simplePagerTitleView.textSize = toDip(15f)
                simplePagerTitleView.textColor = resources.getColor(R.color.colorIndicator)
                simplePagerTitleView.clipColor = resources.getColor(R.color.colorSort1)
                // A tap on a title moves the pager to that index; the binding below carries the
                // pager's own swipes back to the indicator.
                simplePagerTitleView.setOnClickListener { view_pager_pdd.currentItem = i }
                return simplePagerTitleView
            }

        }

        magic_indicator.setNavigator(commonNavigator)
        ViewPagerHelper.bind(magic_indicator, view_pager_pdd)
    }


    /**
     * Uses the system display metrics rather than the fragment's context; with density 2.0, an
     * input of 15f returns 30f.
     */
    fun toDip(value: Float): Float {
        val metrics = Resources.getSystem().displayMetrics
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics)
    }


    /**
     * 设置banner滚动速度
     */
    private fun setupBannerScroller() {
        try {
            // Replaces ViewPager's private mScroller field through reflection so that page changes
            // use DurationScroller's timing. Any failure is only printed, and the default scroller
            // stays in place.
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val scroller = DurationScroller(context)
            mScroller.set(vp_home_banner, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 开启广告轮播
     */
    private fun startBannerCarousel() {
        vp_home_banner.setLifeCycle(0)
        LogUtil.i("开启广告轮播.................")
    }

    /**
     * 停止广告轮播
     */
    private fun stopBannerCarousel() {
        vp_home_banner.setLifeCycle(1)
        LogUtil.i("停止广告轮播.................")
    }
    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        appbar_layout_other.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset != 0 && Math.abs(verticalOffset) >= appBarLayout.totalScrollRange) {
                // app bar fully collapsed; no action taken
            }
        })
        (viewModel as MallPresenter?)?.loadBanners(6)
        // Clearing first keeps the list from doubling if this method runs again.
        categories.clear()
        // Each entry holds a display name and a cid; "全部" uses cid 0, and the other cids are not
        // in tab order.
        categories.add(MarketCategoryEntity("全部", 0, "", 0))
        categories.add(MarketCategoryEntity("美食", 11, "", 0))
        categories.add(MarketCategoryEntity("女装", 1, "", 0))
        categories.add(MarketCategoryEntity("男装", 2, "", 0))
        categories.add(MarketCategoryEntity("美妆", 4, "", 0))
        categories.add(MarketCategoryEntity("居家", 10, "", 0))
        categories.add(MarketCategoryEntity("配饰", 5, "", 0))
        categories.add(MarketCategoryEntity("鞋品", 6, "", 0))
        categories.add(MarketCategoryEntity("数码", 12, "", 0))
        categories.add(MarketCategoryEntity("内衣", 3, "", 0))
        categories.add(MarketCategoryEntity("文体", 16, "", 0))
        categories.add(MarketCategoryEntity("箱包", 7, "", 0))
        categories.add(MarketCategoryEntity("家电", 13, "", 0))
        categories.add(MarketCategoryEntity("宠物", 17, "", 0))
        categories.add(MarketCategoryEntity("儿童", 8, "", 0))
        categories.add(MarketCategoryEntity("母婴", 9, "", 0))
        categories.add(MarketCategoryEntity("其他", 14, "", 0))
        setupCategories(categories)
    }

    /**
     * fragment不可见
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        stopBannerCarousel()
    }

    /**
     * fragment可见
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        startBannerCarousel()
    }

    override fun initView(state: Bundle?) {
        setStatusBarColor(R.color.colorSort4)
        // The !! throws if the fragment has no arguments, and getInt returns 0 when "goods_type"
        // is absent.
        goodsType = arguments!!.getInt("goods_type")
        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })
        title_bar.setRightImage3ClickListener(View.OnClickListener {
            val mArgs = Bundle()
            mArgs.putInt("type", goodsType)
            // The search screen is opened through an RxBus StartBrotherEvent rather than started
            // here, and it receives the goods type under "type".
            RxBus.getInstance().post(StartBrotherEvent(FreeSearchFragment.newInstance(mArgs)))
        })
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Each observer casts viewModel to MallPresenter, which createViewModel supplies; the safe
        // cast yields null when viewModel is null.
        observeData((viewModel as MallPresenter?)?.getBannerLiveData(), object : ValueListener<List<BannerListEntity>> {
            override fun accept(value: List<BannerListEntity>?) {
                // setupBanners needs an ArrayList, so a null value, an empty list or another List
                // type is ignored, and the banners already shown stay in place.
                if (value is ArrayList<*> && !value.isNullOrEmpty()) {
                    setupBanners(value as ArrayList<BannerListEntity>)
                }
            }

        })
        // Any object result only hides the loading indicator.
        observeData((viewModel as MallPresenter?)?.objectValue, object : ValueListener<Any> {
            override fun accept(value: Any?) {
                mActivity.dismissLoading()
            }
        })
        observeData((viewModel as MallPresenter?)?.stringValue, object : ValueListener<String> {
            // A string result counts as a message: loading is hidden and the text is shown in a
            // toast.
            override fun accept(value: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(context, value)
            }
        })
    }

    companion object {

        /**
         * The arguments must include "goods_type", which initView reads.
         */
        fun newInstance(args: Bundle): PDDMallFragment {
            val fragment = PDDMallFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The presenter built here is a MallPresenter, which is what the casts in onLazyInitView and
     * onViewModelCreated rely on.
     */
    override fun createViewModel(): BasePresenter? {
        return createPresenter()
    }

    protected fun createPresenter(): MallPresenter {
        return MallPresenter(context)
    }

}
