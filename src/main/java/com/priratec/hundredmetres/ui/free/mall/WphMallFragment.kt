/*
 * Shows a mall page with a banner carousel, a horizontal row of custom modules and a paged goods
 * list that can be sorted by price or sales. The presenter from newPresenter is cast to
 * MallPresenter wherever it is used; onViewModelCreated subscribes to its banner, module, goods,
 * success and error data before onLazyInitView asks it for banners and modules and starts the
 * first refresh. Every goods request goes through resetPaging or loadNextPage with the current
 * goodsType, sortType and page. Item clicks open other fragments by posting a StartBrotherEvent on
 * RxBus rather than by navigating directly.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.BannerPagerAdapter
import com.priratec.hundredmetres.adapter.CustomizeModuleAdapter
import com.priratec.hundredmetres.adapter.GoodsDiscountAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.CustomizeModuleEntity
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.widget.DurationScroller
import com.priratec.hundredmetres.ui.free.search.FreeSearchFragment
import kotlinx.android.synthetic.main.fragment_wph_mall.*

class WphMallFragment : BaseListFragment<BasePresenter, GoodsByCategoryEntity, GoodsDiscountAdapter>(), View.OnClickListener {

    private var bannerAdapter: BannerPagerAdapter? = null
    // Toggle flags for the price and sales sort buttons; when a flag is true, the next tap on that
    // button sorts descending, and tapping the other button clears it.
    private var priceDescending: Boolean = false
    private var salesDescending: Boolean = false
    // Shared list instance that is handed to CustomizeModuleAdapter, so refilling it and calling
    // notifyDataSetChanged updates the module row without building a new adapter.
    private var customizeModules = ArrayList<CustomizeModuleEntity>()
    private var customizeAdapter: CustomizeModuleAdapter? = null

    // The first call builds the adapter and page listener, and later calls only swap in the new
    // banners; either way the dot row is reset to the real banner count with the first dot
    // selected.
    private fun showBanners(list: ArrayList<BannerListEntity>) {
        if (bannerAdapter == null) {
            // Runs before the adapter is attached so the replaced scroller is in place for the
            // first page change.
            setBannerScroller()
            bannerAdapter = BannerPagerAdapter(context, vp_home_banner)
            bannerAdapter?.setBanners(list)
            vp_home_banner.setAdapter(bannerAdapter)
            vp_home_banner.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(i: Int) {
                    super.onPageSelected(i)
                    // 切换小红点
                    ll_home_dot_group.setSelectPosition(i % (bannerAdapter?.getRealCount() ?: 1))
                }
            })
        } else {
            bannerAdapter?.setBanners(list)
            bannerAdapter?.notifyDataSetChanged()
        }
        //添加底部分页
        ll_home_dot_group.setDotCount(bannerAdapter?.getRealCount() ?: 1, 0)
    }

    // The click listener captures the list passed on the first call, which is always
    // customizeModules, so it keeps seeing the contents refilled by later updates.
    private fun showCustomizeModules(list: ArrayList<CustomizeModuleEntity>) {
        if (customizeAdapter == null) {
            customizeAdapter = CustomizeModuleAdapter(activity, list, R.layout.item_customize_module)
            rv_customize_module.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rv_customize_module.addItemDecoration(CategoryItemDecoration())
            rv_customize_module.adapter = customizeAdapter
            customizeAdapter?.setOnItemClickListener(object :ClickListeners.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    val args = Bundle()
                    // Sends the tapped module's id as "cid" and the page's goodsType to the module
                    // product list.
                    args.putInt("cid", list[position].id)
                    args.putInt("type",goodsType)
                    RxBus.getInstance().post(StartBrotherEvent(ModuleProductsListFragment.newInstance(args)))
                }

            })
        } else {
            customizeAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 通过反射替换ViewPager的Scroller
     */
    private fun setBannerScroller() {
        // Swaps ViewPager's private mScroller field for a DurationScroller through reflection; if
        // the field cannot be found or set, the exception is only printed and the default scroller
        // stays.
        try {
            val viewPager = ViewPager::class.java
            val mScroll = viewPager.getDeclaredField("mScroller")
            mScroll.isAccessible = true
            val scroller = DurationScroller(context)
            mScroll.set(vp_home_banner, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 启动开启广告轮播
     */
    private fun startBannerAutoScroll() {
        // Called from onSupportVisible, so the carousel runs only while this fragment is shown.
        vp_home_banner.setLifeCycle(0)
        LogUtil.log("开启广告轮播.................")
    }

    /**
     * 停止广告轮播
     */
    private fun stopBannerAutoScroll() {
        // Called from onSupportInvisible, pairing with startBannerAutoScroll.
        vp_home_banner.setLifeCycle(1)
        LogUtil.log("停止广告轮播.................")
    }

    // Adds a 0dp bottom offset, so modules get no extra spacing; the !! throws if dp2px returns
    // null.
    class CategoryItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            //底部偏移
            outRect.bottom = DensityUtil.dp2px(0)!!
        }
    }

    // Sort code sent with every goods request: 1 comprehensive, 2 price ascending, 3 price
    // descending, 4 sales ascending, 5 sales descending.
    private var sortType = 1
    /**
     * 1:综合 2:升序 3:降序 4:升序 5:降序
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_comprehensive_sort_each -> {
                // Clearing params makes the next onListLoaded build a new goods adapter chain
                // instead of only notifying the old one.
                params = null
                sortType = 1
                priceDescending = false
                salesDescending = false
                tv_comprehensive_sort_each.setTextColor(activity.resources.getColor(R.color.colorSort1))
                lv_price_sort_each.background = activity.resources.getDrawable(R.drawable.grey_sort)
                lv_sales_sort_each.background = activity.resources.getDrawable(R.drawable.grey_sort)
                resetPaging()
            }
            // Tapping price three times from the start sends 2, then 3, then 2, because
            // priceDescending is flipped only after sortType is chosen.
            R.id.ll_price_sort_each -> {
                salesDescending = false
                if (priceDescending) {
                    sortType = 3
                    tv_comprehensive_sort_each.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort_each.background = activity.resources.getDrawable(R.drawable.down_sort)
                    lv_sales_sort_each.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    resetPaging()
                } else {
                    sortType = 2
                    tv_comprehensive_sort_each.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort_each.background = activity.resources.getDrawable(R.drawable.up_sort)
                    lv_sales_sort_each.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    resetPaging()
                }
                priceDescending = !priceDescending
            }
            R.id.ll_sales_sort_each -> {
                // Clearing the price flag means that going back to price sorting after a sales
                // sort starts again with ascending.
                priceDescending = false
                if (salesDescending) {
                    sortType = 5
                    tv_comprehensive_sort_each.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort_each.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    lv_sales_sort_each.background = activity.resources.getDrawable(R.drawable.down_sort)
                    resetPaging()
                } else {
                    sortType = 4
                    tv_comprehensive_sort_each.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort_each.background = activity.resources.getDrawable(R.drawable.grey_sort)
                    lv_sales_sort_each.background = activity.resources.getDrawable(R.drawable.up_sort)
                    resetPaging()
                }
                salesDescending = !salesDescending
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        stopBannerAutoScroll()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        startBannerAutoScroll()
    }

    // Runs once, on first display; the refresh listener registered in initView answers the refresh
    // with resetPaging, which requests the first goods page.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        (viewModel as MallPresenter?)?.loadBanners(4)
        (viewModel as MallPresenter?)?.loadCustomizeModules(4)
        pr_each_layout.autoRefresh()
    }

    private var goodsType = 1
    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.colorSort3)
        //顶部标题
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        title_bar.setRightImage3ClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val args = Bundle()
                args.putInt("type", goodsType)
                RxBus.getInstance().post(StartBrotherEvent(FreeSearchFragment.newInstance(args)))
            }
        })
        // Read when initView runs; the search and item listeners read goodsType at click time, so
        // they see this value. Bundle.getInt gives 0 if "goods_type" is absent.
        goodsType = arguments.getInt("goods_type")
        // 按钮事件
        tv_comprehensive_sort_each.setOnClickListener(this)
        ll_price_sort_each.setOnClickListener(this)
        ll_sales_sort_each.setOnClickListener(this)
        // A pull-to-refresh reloads from the first page with the current sort.
        pr_each_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }


    class GoodsItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            //底部偏移
            outRect.bottom = DensityUtil.dp2px(0)!!
        }
    }

    // The base call runs first, so the request uses currentPage as the base class leaves it.
    override fun resetPaging() {
        super.resetPaging()
        (viewModel as MallPresenter?)?.searchGoodsByCategory(goodsType, sortType, currentPage)
    }

    // Same request as resetPaging, sent with the page number the base class has moved on to.
    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as MallPresenter?)?.searchGoodsByCategory(goodsType, sortType, currentPage)
    }

    // On the first load, the goods adapter is wrapped in an empty-state adapter and then in the
    // load-more adapter, and the outer adapter is attached; later loads only notify that outer
    // adapter.
    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        if (params == null) {
            params = GoodsDiscountAdapter(activity, list, R.layout.item_goods_by_category_wph)
            rv_goods_each_mall.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            rv_goods_each_mall.addItemDecoration(GoodsItemDecoration())
            val emptyAdapter = object : EmptyStateAdapter(context, params) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            // Shown when the goods list is empty, with its title set to the text bound in
            // onBindEmptyView.
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(emptyAdapter)
            rv_goods_each_mall.adapter = loadMoreAdapter
            (params as GoodsDiscountAdapter?)?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val args = Bundle()
                    args.putInt("status", 1)
                    args.putInt("type", goodsType)
                    args.putString("good_id", list[position].goods_id)
                    args.putString("cid", list[position].cid)
                    args.putString("good_image", list[position].goods_img)
                    args.putString("category_name", list[position].category_name)
                    args.putParcelable("goodsDetailsData", list[position])
                    RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(args)))
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_wph_mall
    }

    override fun createViewModel(): BasePresenter? {
        return newPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        //1.轮播图
        observeData((viewModel as MallPresenter?)?.getBannerLiveData(), object : ValueListener<List<BannerListEntity>> {
            override fun accept(list: List<BannerListEntity>) {
                if (list !is ArrayList<*>) return
                if (list.isNullOrEmpty()) return
                showBanners(list as ArrayList<BannerListEntity>)
            }
        })
        //2.定制模块
        observeData((viewModel as MallPresenter?)?.getCustomizeLiveData(), object : ValueListener<List<CustomizeModuleEntity>> {
            override fun accept(list: List<CustomizeModuleEntity>) {
                // Copies into the shared customizeModules list instead of replacing it, so the
                // adapter built on the first call keeps pointing at current data.
                customizeModules.clear()
                customizeModules.addAll(list)
                showCustomizeModules(customizeModules)
            }
        })
        //3.商品列表
        observeData((viewModel as MallPresenter?)?.getSearchGoodsLiveData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(entity: MultiPageEntity<GoodsByCategoryEntity>) {
                // The refresh indicator is closed only when the goods data reports a network
                // result; paging and list updates are always passed on to handleMultiPageData.
                if (hasNetworkResult((viewModel as MallPresenter?)?.getSearchGoodsLiveData())) {
                    pr_each_layout.finishRefresh()
                }
                handleMultiPageData(entity)
            }
        })
        // General success signal: hides the activity's loading dialog and redraws the goods list.
        observeData((viewModel as MallPresenter?)?.objectValue, object : ValueListener<Any> {
            override fun accept(o: Any) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        // Error path: ends the loading and refresh states, switches the load-more footer to its
        // failed state and shows the message as a toast.
        observeData((viewModel as MallPresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(s: String?) {
                mActivity.dismissLoading()
                pr_each_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(context, s)
            }
        })
    }

    // The casts to MallPresenter throughout this class depend on createViewModel returning this
    // presenter.
    protected fun newPresenter(): MallPresenter? {
        return MallPresenter(context)
    }

    companion object {
        /**
         * args should carry the int "goods_type", which initView reads as goodsType for every
         * goods request.
         */
        fun newInstance(args: Bundle): WphMallFragment {
            val fragment = WphMallFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
