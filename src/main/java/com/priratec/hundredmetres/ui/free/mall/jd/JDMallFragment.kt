/*
 * Builds a mall screen with a banner carousel, a horizontal row of custom modules, four shortcut
 * entries and a tabbed pager of per-category product lists. initView reads goods_type and wires
 * the title bar and shortcut clicks. onLazyInitView asks MallPresenter for banners and modules and
 * builds the fixed category tabs. The results come back through the LiveData observers registered
 * in onViewModelCreated, which fill the banner and module views. Other screens are opened by
 * posting a StartBrotherEvent on RxBus, and banner autoplay follows the fragment's visibility.
 */
package com.priratec.hundredmetres.ui.free.mall.jd

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.BannerPagerAdapter
import com.priratec.hundredmetres.adapter.CustomizeModuleAdapter
import com.priratec.hundredmetres.adapter.FragmentListPagerAdapter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.CustomizeModuleEntity
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.MallPresenter
import com.priratec.hundredmetres.ui.free.mall.ModuleProductsListFragment
import com.priratec.hundredmetres.ui.free.search.FreeSearchFragment
import com.priratec.hundredmetres.ui.web.WebViewFragment
import com.priratec.hundredmetres.widget.DurationScroller
import kotlinx.android.synthetic.main.fragment_jd_mall.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView

class JDMallFragment : MVVMFragment<MallPresenter>(), View.OnClickListener {

    /**
     * Both adapters stay null until the first data arrives; showBanners and showModules use null
     * to tell first setup from a later refresh.
     */
    private var bannerAdapter: BannerPagerAdapter? = null
    private var moduleAdapter: CustomizeModuleAdapter? = null

    /**
     * Every entry becomes one tab and one JDMallListFragment page, in the same order, so tab index
     * and page index match.
     */
    private var categories:ArrayList<MarketCategoryEntity> = ArrayList()

    private var pageFragments: ArrayList<Fragment> = ArrayList()

    private var modules: ArrayList<CustomizeModuleEntity> = ArrayList()

    /**
     * Replaced in initView by the goods_type argument; Bundle.getInt yields 0 when that key is
     * absent.
     */
    private var goodsType = 1

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_jd_mall

    override fun createViewModel(): MallPresenter = MallPresenter(context)

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.colorSort4)

        // The same goodsType is later forwarded as "type" to the search screen and to module
        // product lists.
        goodsType = arguments.getInt("goods_type")

        title_bar.setLeftLayoutClickListener(View.OnClickListener { pop() })

        title_bar.setRightImage3ClickListener(View.OnClickListener {
            val args = Bundle()
            args.putInt("type", goodsType)
            // The search fragment is not shown here; it is handed to whichever RxBus subscriber
            // handles StartBrotherEvent.
            RxBus.getInstance().post(StartBrotherEvent(FreeSearchFragment.newInstance(args)))
        })

        jd_real_time_list.setOnClickListener(this)
        jd_big_discount.setOnClickListener(this)
        jd_package_mail.setOnClickListener(this)
        jd_hot_cakes.setOnClickListener(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Both loads are asynchronous; their results arrive through the observers set up in
        // onViewModelCreated.
        viewModel?.loadBanners(3)
        viewModel?.loadCustomizeModules(goodsType)

        /**添加商品分类**/
        categories.clear()
        // The second constructor argument is the cid that setupCategories passes to each page, so
        // reordering these lines reorders the tabs and pages together.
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

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Pausing the carousel while the fragment is hidden keeps it from paging off screen;
        // onSupportVisible resumes it.
        stopBannerAutoPlay()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        startBannerAutoPlay()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Only a non-empty ArrayList reaches showBanners, so an empty or other list type leaves
        // the current banners in place.
        observeData(viewModel?.getBannerLiveData()) { banners ->
            if (banners is ArrayList && banners.isNotEmpty()) showBanners(banners)
        }

        observeData(viewModel?.getCustomizeLiveData()) {
            // The modules list is refilled in place, so showModules always receives this same
            // object rather than a new list.
            modules.clear()
            modules.addAll(it)
            showModules(modules)
        }

        observeData(viewModel?.getTeachingVideoLiveData(), object : ValueListener<TeachingVideoEntity> {
            override fun accept(t: TeachingVideoEntity?) {
                if (t != null) {
                    val videoUrl = t.url
                    val args = Bundle()
                    args.putString("url", videoUrl)
                    RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(args)))
                }
            }

        })
        // Both result streams close the loading dialog; stringValue also shows its text as a
        // toast.
        observeData(viewModel?.objectValue) { mActivity.dismissLoading() }
        observeData(viewModel?.stringValue) {
            mActivity.dismissLoading()
            ToastUtils.show(context, it)
        }
    }

    private fun showBanners(list: ArrayList<BannerListEntity>) {
        if (bannerAdapter == null) {
            // The scroller is swapped before the adapter is attached, so the carousel's page
            // changes use DurationScroller from the start.
            initBannerScroller()
            bannerAdapter = BannerPagerAdapter(context, vp_home_banner)
            bannerAdapter?.setBanners(list)
            vp_home_banner.adapter = bannerAdapter
            vp_home_banner.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Positions are folded onto the real banner count, e.g. with 3 banners
                    // position 7 gives dot 7 % 3 = 1.
                    val curPosition = position % (bannerAdapter?.getRealCount() ?: 1)
                    ll_home_dot_group.setSelectPosition(curPosition)
                }
            })
        } else {
            // A later result only replaces the data; the page listener and scroller from the first
            // call stay in place.
            bannerAdapter?.setBanners(list)
            bannerAdapter?.notifyDataSetChanged()
        }
        // Reset on every call so the dot count follows the new banner count, with dot 0 selected.
        ll_home_dot_group.setDotCount(bannerAdapter?.getRealCount() ?: 1, 0)
    }

    private fun setupCategories(categoryList: ArrayList<MarketCategoryEntity>) {
        val count = categoryList.size
        for (i in 0 until count) {
            val args = Bundle()
            args.putInt("cid", categoryList[i].cid)
            // Each page gets only its category's cid, so every page runs its own query.
            val mClass = JDMallListFragment.newInstance(args)
            pageFragments.add(mClass)
        }

        val fragmentListPagerAdapter = FragmentListPagerAdapter(childFragmentManager, pageFragments)
        view_pager_jd.adapter = fragmentListPagerAdapter
        // The limit equals the tab count, so every category page stays alive once created and
        // switching tabs does not rebuild it.
        view_pager_jd.offscreenPageLimit = categoryList.size

        val commonNavigator = CommonNavigator(activity as Context)
        // A pivot of 0.5 keeps the selected title scrolled toward the middle of the tab strip;
        // followTouch moves the indicator while the pager is dragged.
        commonNavigator.scrollPivotX = 0.5f
        commonNavigator.isSmoothScroll = true
        commonNavigator.isFollowTouch = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int = categoryList?.size ?: 0

            override fun getIndicator(context: Context): IPagerIndicator {
                val linePagerIndicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed 30dp lineWidth set below, not at the
                // title's width.
                linePagerIndicator.mode = LinePagerIndicator.MODE_EXACTLY
                linePagerIndicator.lineHeight = UIUtil.dip2px(context, 3.0).toFloat()
                linePagerIndicator.lineWidth = UIUtil.dip2px(context, 30.0).toFloat()
                linePagerIndicator.roundRadius = UIUtil.dip2px(context, 2.0).toFloat()
                linePagerIndicator.startInterpolator = AccelerateInterpolator()
                linePagerIndicator.endInterpolator = DecelerateInterpolator(2F)
                linePagerIndicator.setColors(resources.getColor(R.color.colorSort1))
                return linePagerIndicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val clipPagerTitleView = ClipPagerTitleView(context)
                clipPagerTitleView.setText(categoryList[index].name)
                // Converts 15dp using dipToPx, e.g. on a 3.0-density screen this gives 45px.
                clipPagerTitleView.setTextSize(dipToPx(15f))
                clipPagerTitleView.setTextColor(resources.getColor(R.color.colorIndicator))
                clipPagerTitleView.setClipColor(resources.getColor(R.color.colorSort1))
                // Tapping a title selects the matching page, since tab and page indices are
                // shared.
                clipPagerTitleView.setOnClickListener { view_pager_jd.currentItem = index }
                return clipPagerTitleView
            }
        }
        magic_indicator.navigator = commonNavigator
        // Binding forwards the pager's scroll and selection callbacks to the indicator so the tab
        // strip tracks swipes.
        ViewPagerHelper.bind(magic_indicator, view_pager_jd)
    }

    private fun showModules(list: ArrayList<CustomizeModuleEntity>) {
        if (moduleAdapter == null) {
            // The adapter is created around the list passed in, which is the shared modules field.
            moduleAdapter = CustomizeModuleAdapter(activity, list, R.layout.item_customize_module)
            rv_customize_module.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rv_customize_module.addItemDecoration(BottomSpaceDecoration())
            rv_customize_module.adapter = moduleAdapter
            moduleAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(itemView: View?, position: Int) {
                    val args = Bundle()
                    // list is the modules field, refilled in place, so position indexes its
                    // current contents.
                    args.putInt("cid", list[position].id)
                    args.putInt("type",goodsType)
                    val moduleProductsListFragment = ModuleProductsListFragment.newInstance(args)
                    RxBus.getInstance().post(StartBrotherEvent(moduleProductsListFragment))
                }
            })
        } else {
            // A refresh only notifies; the new items were already written into modules before this
            // call.
            moduleAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 通过反射修改广告轮播的滚动速度
     */
    private fun initBannerScroller() {
        try {
            // Replaces ViewPager's private mScroller field; if the field lookup or set fails, the
            // exception is printed and the default scroller stays.
            val mBannerField = ViewPager::class.java.getDeclaredField("mScroller")
            mBannerField.isAccessible = true
            val mDurationScroller = DurationScroller(context)
            mBannerField.set(vp_home_banner, mDurationScroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun dipToPx(dp: Float): Float {
        // Uses the system display metrics, not this fragment's resources, e.g. 15dp at density 2.0
        // returns 30f.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics);
    }

    private fun startBannerAutoPlay() {
        // Passes 0 here and 1 in stopBannerAutoPlay; these are the only two values this class
        // sends to setLifeCycle.
        vp_home_banner.setLifeCycle(0)
        LogUtil.i("开启广告轮播.................")
    }

    private fun stopBannerAutoPlay() {
        vp_home_banner.setLifeCycle(1)
        LogUtil.i("停止广告轮播.................")
    }

    /**
     * 底部留白代码
     */
    class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Only the bottom offset is written, from dp2px(0); the other edges of outRect keep
            // the values RecyclerView passes in.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The video result does not come back here; the teaching-video observer opens it in a
            // WebViewFragment when the entity is non-null.
            R.id.jd_hot_cakes -> viewModel?.loadTeachingVideo(4)
            R.id.jd_package_mail -> {
                val args = Bundle()
                // The three list entries open the same JDRealTimeListFragment and differ only in
                // the type value 3, 2 or 1.
                args.putInt("type", 3)
                RxBus.getInstance().post(StartBrotherEvent(JDRealTimeListFragment.newInstance(args)))
            }
            R.id.jd_big_discount -> {
                val args = Bundle()
                args.putInt("type", 2)
                RxBus.getInstance().post(StartBrotherEvent(JDRealTimeListFragment.newInstance(args)))
            }
            R.id.jd_real_time_list -> {
                val args = Bundle()
                args.putInt("type", 1)
                RxBus.getInstance().post(StartBrotherEvent(JDRealTimeListFragment.newInstance(args)))
            }
            else -> {
            }
        }
    }

    companion object {
        /**
         * Callers should put "goods_type" in args, because initView reads it from these arguments.
         */
        fun newInstance(args: Bundle): JDMallFragment {
            val jdMallFragment = JDMallFragment()
            jdMallFragment.arguments = args
            return jdMallFragment
        }

    }

}
