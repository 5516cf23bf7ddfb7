/*
 * Shows one mall's goods for the goods type passed in the arguments: a looping banner pager, a
 * horizontal strip of modules and a sortable, paged product list. onLazyInitView asks
 * MallPresenter for banners and modules and starts the pull layout's refresh. Refreshes, sort
 * clicks and paging all call searchGoodsByCategory with goodsType, sortType and currentPage, and
 * the results come back through the LiveData observers set in onViewModelCreated. onListLoaded
 * builds the goods adapter chain only while params is null. Clicks post a StartBrotherEvent on
 * RxBus to open the search, module, detail or web fragments.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.BannerPagerAdapter
import com.priratec.hundredmetres.adapter.CustomizeModuleAdapter
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter5
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.CustomizeModuleEntity
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.search.FreeSearchFragment
import com.priratec.hundredmetres.ui.web.WebViewFragment
import com.priratec.hundredmetres.widget.DurationScroller
import kotlinx.android.synthetic.main.fragment_each_mall.*

//拼多多 3
//苏宁 5

class EachMallFragment : BaseListFragment<BasePresenter, GoodsByCategoryEntity, GoodsByCategoryAdapter5>(), View.OnClickListener {

    // Stays null until the first non-empty banner list arrives, and renderBanners uses that null
    // check to choose between first-time setup and a plain update.
    private var bannerAdapter: BannerPagerAdapter? = null
    private var customizeAdapter: CustomizeModuleAdapter? = null
    // This one instance is handed to CustomizeModuleAdapter on the first render, so later updates
    // clear and refill it in place and only need notifyDataSetChanged.
    private val moduleList = ArrayList<CustomizeModuleEntity>()

    private var priceSortUp: Boolean = false
    private var salesSortUp: Boolean = false
    // Sent with every search request; 1 is the comprehensive order. The two flags record whether
    // the next click on that column sends its descending code.
    private var sortType: Int = 1

    companion object Factory {
        /**
         * The bundle must hold an int under "goods_type", which initView reads back.
         */
        fun newInstance(args: Bundle) = EachMallFragment().apply {
            arguments = args
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_each_mall
    }

    override fun initView(savedInstanceState: Bundle?) {
        title_bar.apply {
            setLeftLayoutClickListener(View.OnClickListener {
                pop()
            })

            // goodsType is read when the button is clicked, so the search page gets the value that
            // initView assigns a few lines below.
            setRightImage3ClickListener(View.OnClickListener {
                val bundle = Bundle()
                bundle.putInt("type", goodsType)
                RxBus.getInstance().post(StartBrotherEvent(

                        FreeSearchFragment.newInstance(bundle)))

            })
        }
        // Bundle.getInt returns 0 when the key is missing. With 0, neither branch below matches
        // and the title keeps its layout background.
        goodsType = arguments!!.getInt("goods_type")
        when (goodsType) {
            3 -> tv_suning_title.background = resources.getDrawable(R.drawable.pinduouduo)

            5 -> tv_suning_title.background = resources.getDrawable(R.drawable.suning)

        }
        // The hot button is shown and clickable only for type 3.
        if (goodsType == 3) {
            iv_pdd_hot.setVisible(true)
        } else {
            iv_pdd_hot.setVisible(false)
        }

        tv_comprehensive_sort_each.setOnClickListener(this)
        ll_price_sort_each.setOnClickListener(this)
        ll_sales_sort_each.setOnClickListener(this)
        iv_pdd_hot.setOnClickListener(this)
        pr_each_layout.apply {
            // A pull gesture only restarts paging; the network request itself is made inside
            // resetPaging.
            setPullRefreshListener(object : OnPullRefreshListener() {
                override fun onRefresh() {
                    super.onRefresh()
                    resetPaging()
                }
            })
        }
    }

    override fun resetPaging() {
        super.resetPaging()

        // super.resetPaging runs first, so the request carries the page number it leaves in
        // currentPage.
        mallPresenter?.searchGoodsByCategory(goodsType, sortType, currentPage)
    }

    override fun loadNextPage() {
        // super.loadNextPage runs first for the same reason: the request uses the currentPage it
        // has just set.
        super.loadNextPage()
        mallPresenter?.searchGoodsByCategory(goodsType, sortType, currentPage)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_comprehensive_sort_each -> {
                // Dropping the goods adapter makes the next onListLoaded build a new adapter chain
                // instead of only notifying the old one.
                params = null
                sortType = 1
                priceSortUp = false
                salesSortUp = false
                // Highlights the comprehensive label and turns both arrows grey, because neither
                // column is active any more.
                tv_comprehensive_sort_each.setTextColor(activity!!.resources.getColor(R.color.colorSort1))
                lv_price_sort_each.setBackground(activity!!.resources.getDrawable(R.drawable.grey_sort))
                lv_sales_sort_each.setBackground(activity!!.resources.getDrawable(R.drawable.grey_sort))
                resetPaging()
            }
            // Price and sales toggles share one scheme: the first click sends ascending (2 or 4),
            // the next descending (3 or 5), then it alternates. Clearing the other column's flag
            // makes switching columns always start ascending. Sort changes request page 1 through
            // resetPaging.
            R.id.ll_price_sort_each -> {
                salesSortUp = false
                if (priceSortUp) {
                    sortType = 3
                    tv_comprehensive_sort_each.setTextColor(activity!!.resources.getColor(R.color.colorSort2))
                    lv_price_sort_each.setBackground(activity!!.resources.getDrawable(R.drawable.down_sort))
                    lv_sales_sort_each.setBackground(activity!!.resources.getDrawable(R.drawable.grey_sort))
                    resetPaging()
                } else {
                    sortType = 2
                    tv_comprehensive_sort_each.setTextColor(activity!!.resources.getColor(R.color.colorSort2))
                    lv_price_sort_each.setBackground(activity!!.resources.getDrawable(R.drawable.up_sort))
                    lv_sales_sort_each.setBackground(activity!!.resources.getDrawable(R.drawable.grey_sort))
                    resetPaging()
                }
                // The flag is flipped after the request, so it describes the next click. Example:
                // with priceSortUp false a click sends 2 and sets it true, the next click sends 3
                // and sets it false.
                priceSortUp = !priceSortUp
            }

            R.id.ll_sales_sort_each -> {
                priceSortUp = false
                if (salesSortUp) {
                    sortType = 5
                    tv_comprehensive_sort_each.setTextColor(activity!!.resources.getColor(R.color.colorSort2))
                    lv_price_sort_each.setBackground(activity!!.resources.getDrawable(R.drawable.grey_sort))
                    lv_sales_sort_each.setBackground(activity!!.resources.getDrawable(R.drawable.down_sort))
                    resetPaging()
                } else {
                    sortType = 4
                    tv_comprehensive_sort_each.setTextColor(activity!!.resources.getColor(R.color.colorSort2))
                    lv_price_sort_each.setBackground(activity!!.resources.getDrawable(R.drawable.grey_sort))
                    lv_sales_sort_each.setBackground(activity!!.resources.getDrawable(R.drawable.up_sort))
                    resetPaging()
                }
                salesSortUp = !salesSortUp

            }
            // Requests code 5 for page 1 directly, without changing sortType, the flags or the
            // arrows, so a later loadNextPage still uses the stored sortType.
            R.id.iv_pdd_hot -> {
                mallPresenter?.searchGoodsByCategory(goodsType, 5, 1)
            }
        }
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        observeData(mallPresenter?.getBannerLiveData(), ValueListener {
            // An empty or missing banner list is ignored, so any banners already shown stay on
            // screen.
            if (it is ArrayList<BannerListEntity> && it.isNotEmpty()) {
                renderBanners(it)
            }
        })

        observeData(mallPresenter?.getCustomizeLiveData(), ValueListener {
            // The list is copied into moduleList instead of being replaced, because the adapter
            // holds a reference to moduleList.
            moduleList.clear()
            moduleList.addAll(it)
            renderCustomizeModules(moduleList)
        })

        observeData(mallPresenter?.getSearchGoodsLiveData(), ValueListener { data ->
            if (hasNetworkResult(mallPresenter?.getSearchGoodsLiveData())) {
                pr_each_layout.finishRefresh()
            }

            handleMultiPageData(data)
        })

        // A delivered teaching video opens a web page for its url (see TeachingVideoOpener).
        observeData(mallPresenter?.getTeachingVideoLiveData(), TeachingVideoOpener)

        // Any objectValue update ends the loading dialog and redraws the wrapped list.
        observeData(mallPresenter?.objectValue, ValueListener {
            mActivity.dismissLoading()
            loadMoreAdapter?.notifyDataSetChanged()
        })

        // A stringValue is treated as a failure message: it stops the refresh, shows the failed
        // footer and toasts the text.
        observeData(mallPresenter?.stringValue, ValueListener {
            mActivity.dismissLoading()
            pr_each_layout.finishRefresh()
            showFailedFooter(loadMoreAdapter)
            ToastUtils.show(mContext, it)
        })

    }

    private fun renderBanners(banners: ArrayList<BannerListEntity>) {
        if (bannerAdapter == null) {
            // The scroller must be swapped before the first adapter is attached, and it is done
            // only once.
            setScrollerSpeed()

            bannerAdapter = BannerPagerAdapter(mContext, vp_home_banner).apply {
                setBanners(banners)
            }
            vp_home_banner.adapter = bannerAdapter
            vp_home_banner.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Maps the pager's looping position onto a real banner index for the dots.
                    // Example: with 3 banners, position 7 selects dot 1. The elvis only covers a
                    // null adapter.
                    val p = position % (bannerAdapter?.getRealCount() ?: 1)
                    ll_home_dot_group.setSelectPosition(p)
                }
            })
        } else {
            bannerAdapter?.setBanners(banners)
            bannerAdapter?.notifyDataSetChanged()
        }

        // 指示点
        val size = bannerAdapter?.getRealCount() ?: 1
        // The dot count is reset on every render and selection returns to the first dot, even
        // after an update.
        ll_home_dot_group.setDotCount(size, 0)
    }

    private fun renderCustomizeModules(items: ArrayList<CustomizeModuleEntity>) {
        if (customizeAdapter == null) {
            // items is moduleList, so the adapter shares the list that the observer refills.
            customizeAdapter = CustomizeModuleAdapter(activity!!, items, R.layout.item_customize_module)
            rv_customize_module.setLayoutManager(LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false))
            rv_customize_module.addItemDecoration(BottomSpaceDecoration())
            rv_customize_module.adapter = customizeAdapter
            customizeAdapter?.apply {
                setOnItemClickListener { _, position ->
                    val bundle = Bundle()
                    // Reads from the shared list at click time, so the id matches the module
                    // currently shown at that position.
                    bundle.putInt("cid", items[position].id)
                    bundle.putInt("type", goodsType)
                    RxBus.getInstance().post(StartBrotherEvent(ModuleProductsListFragment.newInstance(bundle)))
                }
            }
        } else {
            customizeAdapter?.notifyDataSetChanged()
        }
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        // Paired with onSupportVisible, so the banners scroll only while this fragment is visible.
        stopBannerLoop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        startBannerLoop()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        mallPresenter?.apply {
            // Banners and modules are requested with the fixed value 5 whatever goodsType is. The
            // goods list is not searched directly here but through the refresh that autoRefresh
            // starts.
            loadBanners(5)
            loadCustomizeModules(5)

        }
        pr_each_layout.autoRefresh()
    }

    private fun setScrollerSpeed() {
        try {
            // Uses reflection to replace ViewPager's private mScroller with a DurationScroller,
            // which changes the page-turn animation. Any failure is only printed, and the default
            // scroller stays in place.
            val mField = ViewPager::class.java.getDeclaredField("mScroller")
            mField.isAccessible = true

            val mScroller = DurationScroller(mContext)
            mField.set(vp_home_banner, mScroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // On first load the goods adapter is wrapped in an EmptyStateAdapter and then in the
        // load-more adapter, which is what the RecyclerView displays. Later loads only notify that
        // outer adapter.
        if (params == null) {
            params = GoodsByCategoryAdapter5(activity!!, list, R.layout.item_goods_by_category_list)
            rv_goods_each_mall.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            rv_goods_each_mall.addItemDecoration(ProductSpaceDecoration())
            loadMoreAdapter = (createLoadMoreAdapter(object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val titleTextView = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    // Sets the empty view's title each time it is bound.
                    titleTextView.text = "暂无数据"
                }
            }.apply {
                setEmptyView(R.layout.view_loading_data_empty)
            }))
            rv_goods_each_mall.adapter = loadMoreAdapter

            (params as GoodsByCategoryAdapter5?)?.setOnItemClickListener { view, position ->
                val bundle = Bundle()
                // The click handler captures the list from the call that built the adapter. Each
                // field is read from that entry, and the whole entity is also passed as a
                // Parcelable.
                bundle.putInt("status", 1)
                bundle.putInt("type", goodsType)
                bundle.putString("good_id", (list[position] as GoodsByCategoryEntity).goods_id)
                bundle.putString("cid", (list[position] as GoodsByCategoryEntity).cid)
                bundle.putString("good_image", (list[position] as GoodsByCategoryEntity).goods_img)
                bundle.putString("category_name", (list[position] as GoodsByCategoryEntity).category_name)
                bundle.putParcelable("goodsDetailsData", list[position] as Parcelable)
                RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
            }
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }

    }


    /**
     * 运行轮播图
     */
    private fun startBannerLoop() {
        vp_home_banner.setLifeCycle(0)
        LogUtil.i("开启广告轮播.................")
    }

    /**
     * 停止轮播图
     */
    private fun stopBannerLoop() {
        vp_home_banner.setLifeCycle(1)
        LogUtil.i("停止广告轮播.................")
    }

    // Stays 1 until initView reads the argument. It is used in every search request and in each
    // bundle sent to another fragment.
    private var goodsType = 1

    override fun createViewModel(): BasePresenter? {
        return createPresenter()
    }

    // createViewModel returns this presenter, and mallPresenter casts viewModel back to
    // MallPresenter for every call in this class.
    protected fun createPresenter(): MallPresenter = MallPresenter(mContext)

    private val mallPresenter: MallPresenter?
        get() = viewModel as MallPresenter?

    private class BottomSpaceDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Both decorations set a bottom offset of dp2px(0) for every item.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    private class ProductSpaceDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    private object TeachingVideoOpener : ValueListener<TeachingVideoEntity> {
        /**
         * A null entity is ignored. Otherwise its url is passed in a bundle to a WebViewFragment
         * opened through RxBus.
         */
        override fun accept(t: TeachingVideoEntity?) {
            t?.let {
                val url = t.url
                val bundle = Bundle()
                bundle.putString("url", url)
                RxBus.getInstance().post(StartBrotherEvent(WebViewFragment.newInstance(bundle)))
            }
        }
    }

}
