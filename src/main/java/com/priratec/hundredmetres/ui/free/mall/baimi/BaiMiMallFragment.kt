/*
 * Shows a mall screen with a looping banner carousel at the top and a row of category tabs above a
 * pager of per-category list fragments. The presenter from createViewModel is asked for banners
 * and categories in onLazyInitView. Its LiveData results come back through the observers
 * registered in onViewModelCreated, which feed updateBanners and setupCategoryTabs. Views are
 * looked up through findViewCached; its map and the banner adapter are dropped in onDestroyView,
 * so a recreated view builds fresh ones. The carousel is started and stopped as the fragment is
 * shown or hidden, and a title-bar button opens a search screen through an RxBus event.
 */
package com.priratec.hundredmetres.ui.free.mall.baimi

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.BannerPagerAdapter
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.BaiMiCategoryEntity
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.CustomizeModuleEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.MallPresenter
import com.priratec.hundredmetres.ui.free.search.BaiMiSearchFragment
import com.priratec.hundredmetres.widget.CarouselViewPager
import com.priratec.hundredmetres.widget.DurationScroller
import com.priratec.hundredmetres.widget.IndicatorDotView
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class BaiMiMallFragment : MVVMFragment<MallPresenter>(), View.OnClickListener {

    /**
     * Maps view ids to views of the current view hierarchy; it is created lazily in findViewCached
     * and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    companion object {
        /**
         * Callers must pass a bundle here, since initView reads arguments with a non-null
         * assertion.
         */
        fun newInstance(args: Bundle): BaiMiMallFragment {

            return BaiMiMallFragment().apply {
                arguments = args
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_baimi_mall

    override fun createViewModel(): MallPresenter {
        return MallPresenter(context)
    }

    private var bannerAdapter: BannerPagerAdapter? = null
    private var categories: ArrayList<BaiMiCategoryEntity> = ArrayList()
    private var modules: ArrayList<CustomizeModuleEntity> = ArrayList()

    /**
     * Read from the goods_type argument in initView and forwarded as type to the search fragment;
     * getInt yields 0 if the key is absent.
     */
    private var goodsType = 1
    /**
     * Rebuilt by setupCategoryTabs each time a category list arrives, holding one list fragment
     * per category in category order.
     */
    private var fragments = ArrayList<Fragment>()

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.colorSort4)
        goodsType = arguments!!.getInt("goods_type")
        (findViewCached(R.id.title_bar) as AppTitleBar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }

        })
        (findViewCached(R.id.title_bar) as AppTitleBar).setRightImage3ClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Search is opened by posting a StartBrotherEvent carrying a new
                // BaiMiSearchFragment on RxBus, not by a transaction from this fragment.
                val args = Bundle()
                args.putInt("type", goodsType)
                RxBus.getInstance().post(StartBrotherEvent(BaiMiSearchFragment.newInstance(args)))
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
        // Resetting the adapter makes the first banner list after view recreation run the full
        // setup path in updateBanners against the new pager.
        bannerAdapter = null
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        (viewModel as MallPresenter?)?.loadBanners(7)

        (viewModel as MallPresenter?)?.loadCategories()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        stopBannerLoop()
    }

    /**
     * Pairs with onSupportInvisible, so the carousel is started when the fragment is shown and
     * stopped when it is hidden.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        startBannerLoop()
    }


    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as MallPresenter?)?.getBannerLiveData(), object : ValueListener<List<BannerListEntity>> {
            override fun accept(value: List<BannerListEntity>?) {
                value?.apply {
                    // Empty lists and lists that are not ArrayLists are ignored, so the previous
                    // banners stay on screen.
                    if (isNotEmpty() && this is ArrayList<*>) {
                        updateBanners(this as ArrayList<BannerListEntity>)
                    }
                }
            }
        })

        observeData((viewModel as MallPresenter?)?.getCategoriesLiveData(), object : ValueListener<List<BaiMiCategoryEntity>> {
            override fun accept(value: List<BaiMiCategoryEntity>?) {
                value?.apply {
                    // The field list is cleared and refilled, then handed to setupCategoryTabs,
                    // which rebuilds every tab and page from it.
                    categories.clear()
                    categories.addAll(this)
                    setupCategoryTabs(categories)
                }
            }
        })
        // Any value on objectValue only ends the loading dialog.
        observeData((viewModel as MallPresenter?)?.objectValue, object : ValueListener<Any> {
            override fun accept(value: Any?) {
                mActivity.dismissLoading()
            }
        })
        // A message on stringValue ends the loading dialog and is shown as a toast.
        observeData((viewModel as MallPresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(value: String?) {
                mActivity.dismissLoading()
                ToastUtils.show(context, value)

            }

        })

    }

    private fun updateBanners(banners: ArrayList<BannerListEntity>) {
        // The first non-empty banner list builds the scroller, adapter and page listener once per view.
        // Later lists only replace the adapter's data.
        if (bannerAdapter == null) {
            initBannerScroller()
            bannerAdapter =
                BannerPagerAdapter(context, findViewCached(R.id.vp_home_banner) as CarouselViewPager)
            bannerAdapter?.setBanners(banners)
            val pager = findViewCached(R.id.vp_home_banner) as CarouselViewPager
            pager.setAdapter(bannerAdapter)
            pager.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    val count = bannerAdapter?.getRealCount() ?: 1
                    // Carousel page positions are mapped back onto real banners by modulo; with 3
                    // banners, page 7 gives 7 % 3 = 1, the second dot.
                    val realPosition = position % count
                    val indicator = findViewCached(R.id.ll_home_dot_group) as IndicatorDotView
                    indicator.setSelectPosition(realPosition)
                }
            })
        } else {
            bannerAdapter?.setBanners(banners)
            bannerAdapter?.notifyDataSetChanged()
        }
        val indicator = findViewCached(R.id.ll_home_dot_group) as IndicatorDotView
        // Every update resets the dots to the real banner count, with the first dot selected.
        indicator.setDotCount(bannerAdapter?.getRealCount() ?: 1, 0)
    }

    private fun setupCategoryTabs(categories: ArrayList<BaiMiCategoryEntity>?) {
        fragments.clear()
        categories?.apply {
            forEachIndexed { index, baimiType ->
                val args = Bundle()
                // Each tab's list fragment receives its category id under cid.
                args.putInt("cid", baimiType.id)
                fragments.add(BaiMiMallListFragment.newInstance(args))
            }
        }

        // The adapter is built over the shared fragments list, which was just refilled above.
        val pagerAdapter = FragmentListPagerAdapter(childFragmentManager, fragments)

        var vpItem = findViewCached(R.id.view_pager_baimi) as ViewPager
        vpItem.setAdapter(pagerAdapter)
        vpItem = findViewCached(R.id.view_pager_baimi) as ViewPager
        // The limit equals the category count, so every category page is kept alive once created;
        // a null list gives 1, and ViewPager raises values below 1 to 1.
        vpItem.offscreenPageLimit = categories?.size ?: 1
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.isSmoothScroll = true
        commonNavigator.isFollowTouch = true
        // Inside this adapter, categories refers to the function parameter, not the field, hence
        // the null checks.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // The line is fixed at 30dp wide by MODE_EXACTLY, 3dp high with 2dp corners. Its
                // accelerating start and decelerating end let the two ends move at different rates
                // during a swipe.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineHeight = UIUtil.dip2px(context, 3.toDouble()).toFloat()
                indicator.setLineWidth(UIUtil.dip2px(context, 30.toDouble()).toFloat())
                indicator.roundRadius = UIUtil.dip2px(context, 2.toDouble()).toFloat()
                indicator.setStartInterpolator(AccelerateInterpolator())
                indicator.setEndInterpolator(DecelerateInterpolator(2.0f))
                indicator.setColors(resources.getColor(R.color.colorSort1))
                return indicator

            }

            override fun getCount(): Int {
                return if (categories == null) 0 else categories!!.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ClipPagerTitleView(context)
                titleView.setText(categories!![index].name)
                // The size is converted from dp with system display metrics; at density 3, 15dp
                // becomes 45.
                titleView.setTextSize(dpToPx(15.toFloat()))
                titleView.setTextColor(resources.getColor(R.color.colorIndicator))
                titleView.setClipColor(resources.getColor(R.color.colorSort1))
                // A tapped title switches the pager page, while pager-to-indicator updates come
                // from ViewPagerHelper.bind below.
                titleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        var vp_item = findViewCached(R.id.view_pager_baimi) as ViewPager
                        vp_item.setCurrentItem(index)
                    }
                })

                return titleView
            }

        }
        (findViewCached(R.id.magic_indicator) as MagicIndicator).setNavigator(commonNavigator)
        // bind forwards the pager's scroll and selection callbacks to the indicator, so the tab
        // line tracks swipes.
        ViewPagerHelper.bind(findViewCached(R.id.magic_indicator) as MagicIndicator, findViewCached(R.id.view_pager_baimi) as ViewPager)
    }


    /**
     * Swaps ViewPager's private mScroller for a DurationScroller via reflection. Any reflection
     * failure is printed, and the pager then keeps its own scroller. It is called once per view,
     * before the banner adapter is attached.
     */
    private fun initBannerScroller() {
        try {
            val viewpager = ViewPager::class.java

            val scroller = viewpager.getDeclaredField("mScroller")

            scroller.isAccessible = true
            val mScroller = DurationScroller(context)

            scroller.set(findViewCached(R.id.vp_home_banner) as CarouselViewPager, mScroller)

        } catch (e: Exception) {

            e.printStackTrace()
        }

    }

    /**
     * Called from onSupportVisible and passes 0 to the carousel's setLifeCycle; stopBannerLoop
     * passes 1 and is called from onSupportInvisible.
     */
    private fun startBannerLoop() {
        (findViewCached(R.id.vp_home_banner) as CarouselViewPager).setLifeCycle(0)
        LogUtil.log("开启广告轮播.................")
    }

    private fun stopBannerLoop() {
        (findViewCached(R.id.vp_home_banner) as CarouselViewPager).setLifeCycle(1)
        LogUtil.log("停止广告轮播.................")
    }

    /**
     * Returns the cached view for id, or else looks it up in the current root and stores it. It
     * returns null while the fragment has no view. A null lookup result is stored but still reads
     * as missing, so the next call searches again.
     */
    override fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var cachedView = viewCache!![id]
        if (cachedView == null) {
            val root = view ?: return null
            cachedView = root.findViewById<View>(id)
            viewCache!![id] = cachedView
        }
        return cachedView
    }

    /**
     * Must run when the view is destroyed, so views from an old hierarchy are not returned after
     * recreation.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }


    /**
     * Uses the system display metrics rather than this fragment's resources.
     */
    fun dpToPx(dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
    }

}
