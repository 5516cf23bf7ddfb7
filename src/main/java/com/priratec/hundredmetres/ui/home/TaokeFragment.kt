/*
 * Shows a shopping home page with a looping banner pager, a five-column grid of shortcut icons and
 * a paged two-column goods list, all driven by MallViewModel observers. onViewModelCreated
 * subscribes to banner data, goods pages and error strings. The pull-refresh listener and
 * resetPaging request both banners and the current goods page, and loadNextPage requests further
 * goods pages. Adapters are created lazily on the first result and only refreshed afterwards.
 * Banner looping follows page visibility: it starts in onSupportVisible and stops in
 * onSupportInvisible.
 */
package com.priratec.hundredmetres.ui.home

import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.AppUtils
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.DeviceUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ScreenUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.BannerPagerAdapter
import com.priratec.hundredmetres.adapter.GoodsListAdapter
import com.priratec.hundredmetres.adapter.MenuImageAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.GoodsListEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.mall.GoodsDetailFragment
import com.priratec.hundredmetres.ui.mall.GoodsSearchFragment
import com.priratec.hundredmetres.ui.mall.MallViewModel
import com.priratec.hundredmetres.widget.DurationScroller
import kotlinx.android.synthetic.main.fragment_taoke.*

/**
 * Description: <淘客>
 */
class TaokeFragment : BaseListFragment<MallViewModel, GoodsListEntity, GoodsListAdapter>() {
    // Created on the first non-empty banner result. A non-null value marks the pager, its scroller
    // and its page listener as already set up.
    private var bannerAdapter: BannerPagerAdapter? = null
    // Created once in initMenu. A non-null value means the grid and its click handling already
    // exist.
    private var menuAdapter: MenuImageAdapter? = null

    // Sets up the pager on the first call and only swaps the data on later calls. The dot
    // indicator is reset to the real banner count with the first dot selected on every call.
    private fun bindBanners(list: ArrayList<BannerListEntity>) {
        if (bannerAdapter == null) {
            // Runs before the adapter is attached, so the replaced scroller drives every page
            // change from the start.
            initBannerScroller()
            bannerAdapter = BannerPagerAdapter(context, vp_mall_banner)
            bannerAdapter?.setBanners(list)
            vp_mall_banner.adapter = bannerAdapter

            vp_mall_banner.setOnPageChangeListener(object: ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // The pager can report positions beyond the real banner count, so the position
                    // is wrapped back into range. With 3 banners, position 7 selects dot 1. With
                    // no adapter the divisor falls back to 1, which gives dot 0.
                    val realPosition = position % (bannerAdapter?.getRealCount() ?: 1)
                    ll_dot_group.setSelectPosition(realPosition)
                }
            })
        } else {
            bannerAdapter?.setBanners(list)
            bannerAdapter?.notifyDataSetChanged()

        }
        ll_dot_group.setDotCount(bannerAdapter?.getRealCount() ?: 1, 0)
    }

    // The when branches below map click positions 0 to 4 to external apps, so they depend on the
    // icon order built in onLazyInitView. On later calls the list argument is not used, and the
    // existing adapter is only notified.
    private fun initMenu(list: ArrayList<Int>) {
        if (menuAdapter == null) {
            menuAdapter = MenuImageAdapter(context, list, R.layout.list_item_mall_menu)
            rv_menu_list.layoutManager = GridLayoutManager(context, 5)
            rv_menu_list.adapter = menuAdapter
            menuAdapter?.setOnItemClickListener(object: ClickListeners.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    when(position) {
                        0 -> {
                            // Each branch asks for confirmation first, then opens another app by
                            // package name through AppUtils, passing a message to show when that
                            // app is missing.
                            ConfirmDialogBuilder(context).builder()
                                    .setMessage("是否打开淘宝App")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            AppUtils.openApp(context, "com.taobao.taobao", "暂未安装该App")
                                        }
                                    }).show()
                        }
                        1 -> {
                            ConfirmDialogBuilder(context).builder()
                                    .setMessage("是否打开京东App")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            AppUtils.openApp(context, "com.jingdong.app.mall", "暂未安装该App")
                                        }
                                    }).show()
                        }
                        2 -> {
                            ConfirmDialogBuilder(context).builder()
                                    .setMessage("是否打开拼多多App")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            AppUtils.openApp(context, "com.xunmeng.pinduoduo", "暂未安装该App")
                                        }
                                    }).show()
                        }
                        3 -> {
                            ConfirmDialogBuilder(context).builder()
                                    .setMessage("是否打开唯品会App")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            AppUtils.openApp(context, "com.achievo.vipshop", "暂未安装该App")
                                        }
                                    }).show()
                        }
                        4 -> {
                            ConfirmDialogBuilder(context).builder()
                                    .setMessage("是否打开苏宁易购App")
                                    .setNegativeButton(getString(R.string.cancel), null)
                                    .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                        override fun onClick(v: View?) {
                                            AppUtils.openApp(context, "com.suning.mobile.ebuy", "暂未安装该App")
                                        }
                                    }).show()
                        }
                    }
                }
            })
        } else {
            menuAdapter?.notifyDataSetChanged()

        }
    }

    /**
     * 开始广告轮播
     */
    private fun startBannerLoop() {
        // The argument 0 is passed on resume of visibility and 1 on hide. The pager's own
        // setLifeCycle decides what each value does.
        vp_mall_banner.setLifeCycle(0)
        LogUtil.d("开启广告轮播.................")
    }

    /**
     * 停止广告轮播
     */
    private fun stopBannerLoop() {
        vp_mall_banner.setLifeCycle(1)
        LogUtil.d("停止广告轮播.................")
    }

    /**
     * 初始化轮播广告的Scroller
     */
    private fun initBannerScroller() {
        // Uses reflection to replace ViewPager's private mScroller field with a DurationScroller.
        // Any failure, such as the field being renamed, is only printed, and the pager keeps its
        // default scroller.
        try {
            val field = ViewPager::class.java.getDeclaredField("mScroller")
            field.isAccessible = true
            val scroller = DurationScroller(context)
            field.set(vp_mall_banner, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The icon order here must match the click positions handled in initMenu.
        val menuList = arrayListOf(
                R.drawable.ic_mall_taobao,
                R.drawable.ic_mall_jingdong,
                R.drawable.ic_mall_pdd,
                R.drawable.ic_mall_vipshop,
                R.drawable.ic_mall_suning
        )
        initMenu(menuList)
        // Requests a refresh as soon as the page is first lazily initialised, so data loading
        // starts without user action.
        pr_layout.autoRefresh()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        stopBannerLoop()
    }

    /**
     * 页面可见时，开启广告轮播
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        startBannerLoop()
    }

    // A singleton listener for the search bar. Each click posts a new GoodsSearchFragment through
    // RxBus for a sibling fragment to start.
    private object SearchClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            RxBus.getInstance().post(StartBrotherEvent(GoodsSearchFragment()))
        }
    }
    /**
     * 商品列表条目间距修饰器
     *
     * @param screenWidth 屏幕宽度
     */
    private class SpacingDecoration(private val screenWidth: Int): RecyclerView.ItemDecoration() {

        /**
         * Only items with a fixed positive layout width get offsets. MATCH_PARENT and WRAP_CONTENT
         * are negative, so such items, for example footers, stay unspaced.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            val itemViewWidth = view.layoutParams.width
            if (itemViewWidth > 0) {
                val position = parent.getChildLayoutPosition(view)
                val marginRight = DensityUtil.dp2px(30)
                // Even positions form the left column and get a fixed 30dp left inset. Odd
                // positions get half of the width left over after two items plus two insets.
                // Example: screen 1080, item 420, inset 90 gives (1080 - 510 * 2) / 2 = 30.
                if (position % 2 == 0) {
                    outRect.left = marginRight
                } else {
                    outRect.left = (screenWidth - (itemViewWidth + marginRight) * 2) / 2
                }
                outRect.top = DensityUtil.dp2px(20)
            }
        }
    }


    override fun getLayoutId(): Int = R.layout.fragment_taoke

    override fun onListLoaded(list: ArrayList<GoodsListEntity>) {
        // The field named params holds the goods adapter. It is null until the first page arrives,
        // and that first arrival builds the two-column grid, the spacing, the empty-state wrapper
        // and the load-more wrapper. Later pages only notify the outer wrapper.
        if (params == null) {
            params = GoodsListAdapter(context, list, R.layout.list_item_mall_goods)
            rv_goods_list.layoutManager = GridLayoutManager(context, 2)
            val realWidth = ScreenUtils.getScreenWidth(context)
            rv_goods_list.addItemDecoration(SpacingDecoration(realWidth))

            // The goods adapter is wrapped twice: first in the empty-state adapter, then in the
            // load-more adapter. The outermost wrapper is the one set on the RecyclerView.
            loadMoreAdapter = createLoadMoreAdapter(object : EmptyStateAdapter(context, params!!) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据~"
                }
            }.also { it.setEmptyView(R.layout.view_loading_data_empty) })
            rv_goods_list.adapter = loadMoreAdapter
            params?.setOnItemClickListener(object: ClickListeners.OnItemClickListener{
                override fun onItemClick(view: View?, position: Int) {
                    // A null entity results in null strings being put into the bundle.
                    val entity = params?.getItem(position) as GoodsListEntity?
                    val bundle = Bundle()
                    bundle.putString("goods_id", entity?.goods_id)
                    // The bundle key coupon_money is filled from the entity's card_money field.
                    bundle.putString("coupon_money", entity?.card_money)
                    RxBus.getInstance().post(StartBrotherEvent(GoodsDetailFragment.newInstance(bundle)))
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // On API 19 and later, the top bar's height grows by the status bar height, so its content
        // sits below a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = DeviceUtils.getStatusBarHeight(context)
            val layoutParams = fl_mall_top.layoutParams as ViewGroup.LayoutParams
            layoutParams.height = layoutParams.height + statusBarHeight
        }
        fl_search_bar.setOnClickListener(SearchClickListener)
        pr_layout.setPullRefreshListener(object: OnPullRefreshListener(){
            override fun onRefresh() {
                super.onRefresh()
                // A pull refresh restarts paging, which reloads both the banners and the goods
                // list.
                resetPaging()
            }
        })
        appbar_layout.addOnOffsetChangedListener(object: AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                pr_layout.isEnabled = verticalOffset >= 0//仅在完全展开时允许触发下拉刷新
            }
        })
    }

    // The base class updates paging state first, so currentPage is read only after that reset.
    override fun resetPaging() {
        super.resetPaging()
        // The argument 2 is passed to the view model as is.
        viewModel?.loadBanners(2)
        viewModel?.loadGoodsList(currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        viewModel?.loadGoodsList(currentPage)
    }

    override fun createViewModel(): MallViewModel = createMallPresenter()

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getBanners(), object: ValueListener<List<BannerListEntity>>{
            override fun accept(t: List<BannerListEntity>?) {
                // Only a non-empty ArrayList is bound. A null or empty result leaves any banners
                // already shown unchanged.
                if (t is ArrayList && t.isNotEmpty()) {
                    bindBanners(t)
                }
            }
        })
        observeData(viewModel?.getGoodsList(),
                object: ValueListener<MultiPageEntity<GoodsListEntity>>{
                    override fun accept(t: MultiPageEntity<GoodsListEntity>?) {
                        // The refresh spinner is stopped only when the live data holds a network
                        // result. The page data itself is always handed to the base class's paging
                        // logic.
                        if (hasNetworkResult(viewModel?.getGoodsList())) {
                            pr_layout.finishRefresh()
                        }
                        handleMultiPageData(t)
                    }
                })
        // The string stream carries a failure message. It stops refreshing, shows the failed
        // footer on the load-more adapter and displays the message as a toast.
        observeData(viewModel?.stringValue, object: ValueListener<String>{
            override fun accept(t: String?) {
                pr_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(context, t)
            }
        })
    }

    // Builds the view model from the fragment's context. createViewModel calls this method.
    protected fun createMallPresenter(): MallViewModel {
        return MallViewModel(context)
    }

    companion object

}
