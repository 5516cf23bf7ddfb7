/*
 * Shows the goods of one category as a two-column grid, with a four-column subcategory menu above
 * it, sort controls, pull-to-refresh and paged loading. When the view is first shown lazily,
 * onLazyInitView asks the CategoryGoodsPresenter for the menu and starts a refresh. resetPaging
 * and loadNextPage both pass categoryId, sortType and currentPage to loadGoodsByCategory. Results
 * come back through the presenter's observable values, which onViewModelCreated subscribes to.
 * Sort buttons and menu clicks only change categoryId or sortType and then call autoRefresh, so
 * every later load reads the shared fields. initView must read the "cid" argument before
 * onLazyInitView requests the menu with categoryId.
 */
package com.priratec.hundredmetres.ui.free

import android.graphics.Rect
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.melnykov.fab.FloatingActionButton
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsAdapter
import com.priratec.hundredmetres.adapter.MarketCategoryAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MarketCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import org.greenrobot.eventbus.EventBus

class HomeOtherFreeFragment : BaseListFragment<BasePresenter, GoodsByCategoryEntity, GoodsAdapter>(), View.OnClickListener {
    /**
     * Starts as the "cid" fragment argument and is replaced when a menu category is clicked; every
     * goods request sends it as a string.
     */
    private var categoryId:Int = 0
    /**
     * Chooses the next price order: false gives sortType 2 and the up icon, true gives 3 and the
     * down icon; it flips after each price click and is reset by the other sort buttons.
     */
    private var priceSortUp = false
    /**
     * Picks the sales icon (up when false, down when true), flips on each sales click, and is
     * cleared by the comprehensive and price buttons.
     */
    private var salesSortUp = false
    /**
     * Created on the first menu result; stays null until then, and later results only notify it.
     */
    private var menuAdapter: MarketCategoryAdapter? = null
    /**
     * Sort code sent with every page request: 1 for comprehensive (the default), 2 or 3 for price,
     * 4 for sales.
     */
    private var sortType: Int = 1

    /**
     * The other methods cast viewModel to CategoryGoodsPresenter, so that is the type this hands
     * to the base class.
     */
    override fun createViewModel(): BasePresenter {
        return createPresenter()
    }

    protected fun createPresenter(): CategoryGoodsPresenter{
        return CategoryGoodsPresenter(mContext)
    }

    companion object Factory {
        /**
         * args must hold an Int under "cid"; initView reads it through arguments!! and a missing
         * bundle throws.
         */
        fun newInstance(args: Bundle): HomeOtherFreeFragment {
            val fragment = HomeOtherFreeFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        // A nullable cast, so each subscription below gets null if there is no presenter.
        val presenter = viewModel as CategoryGoodsPresenter?

        observeData(presenter?.getMarketCategoryData(), object : ValueListener<List<MarketCategoryEntity>>{
            override fun accept(data: List<MarketCategoryEntity>) {
                // Copies into an ArrayList because initMenu and MarketCategoryAdapter take that
                // type.
                val temp = ArrayList<MarketCategoryEntity>()
                temp.clear()
                temp.addAll(data)
                initMenu(temp)
            }
        })

        // Goods pages: the refresh spinner stops only when hasNetworkResult reports a network
        // result for this data; the page then goes to the base class's handleMultiPageData.
        observeData(presenter?.getGoodsPageData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(data: MultiPageEntity<GoodsByCategoryEntity>) {
                val presenter = viewModel as CategoryGoodsPresenter?
                if (hasNetworkResult(presenter?.getGoodsPageData())) {
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                }
                handleMultiPageData(data)
            }
        })

        // A result with no payload: hides the activity's loading dialog and redraws the list as it
        // stands.
        observeData(presenter?.objectValue, object : ValueListener<Any> {
            override fun accept(data: Any) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })

        // The error path: the string is the message shown as a toast, after loading and refreshing
        // stop and the load-more footer switches to its failed state.
        observeData(presenter?.stringValue, object : ValueListener<String> {
            override fun accept(data: String) {
                mActivity.dismissLoading()
                view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, data)
            }
        })

    }

    override fun getLayoutId(): Int = R.layout.fragment_home_other_free

    override fun initView(savedInstanceState: Bundle?) {
        // Throws if the fragment was created without arguments; a missing "cid" key reads as 0.
        categoryId = arguments!!.getInt("cid")
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A pull, or any autoRefresh call below, restarts paging and reloads from the
                // first page with the current categoryId and sortType.
                resetPaging()
            }
        })

        view!!.findViewById<TextView>(R.id.tv_comprehensive_sort).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_price_sort).setOnClickListener(this)
        view!!.findViewById<LinearLayout>(R.id.ll_sales_sort).setOnClickListener(this)
        view!!.findViewById<FloatingActionButton>(R.id.btn_fab_home_other).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_comprehensive_sort -> {
                // Each sort button scrolls the grid to the top first, so the reloaded first page
                // is in view.
                view!!.findViewById<RecyclerView>(R.id.rv_goods_category_list).scrollToPosition(0)
                sortType = 1
                priceSortUp = false
                salesSortUp = false
                // Clears the base class's loading-more flag before the refresh is started.
                setLoadingMore(false)

                view!!.findViewById<TextView>(R.id.tv_comprehensive_sort).setTextColor(activity!!.resources.getColor(R.color.colorSort1))
                view!!.findViewById<ImageView>(R.id.lv_price_sort).background = activity!!.resources.getDrawable(R.drawable.grey_sort)
                view!!.findViewById<ImageView>(R.id.lv_sales_sort).background = activity!!.resources.getDrawable(R.drawable.grey_sort)

                view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
            }
            R.id.ll_price_sort -> {
                view!!.findViewById<RecyclerView>(R.id.rv_goods_category_list).scrollToPosition(0)
                // Example: first price tap with priceSortUp false sends 2 and shows up_sort; the
                // next tap sends 3 with down_sort; a tap on sales resets it so price starts at 2
                // again.
                sortType = if (priceSortUp) 3 else 2
                salesSortUp = false

                view!!.findViewById<TextView>(R.id.tv_comprehensive_sort).setTextColor(activity!!.resources.getColor(R.color.colorSort2))
                view!!.findViewById<ImageView>(R.id.lv_price_sort).background = if(priceSortUp) activity!!.resources.getDrawable(R.drawable
                        .down_sort) else activity!!.resources.getDrawable(R.drawable.up_sort)
                view!!.findViewById<ImageView>(R.id.lv_sales_sort).background = activity!!.resources.getDrawable(R.drawable
                        .grey_sort)
                // Flipped only after the icon and sortType have used the old value.
                priceSortUp = !priceSortUp
                view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
            }
            R.id.ll_sales_sort -> {
                view!!.findViewById<RecyclerView>(R.id.rv_goods_category_list).scrollToPosition(0)
                // Sales sorting always sends 4; only the icon and salesSortUp alternate between
                // taps.
                priceSortUp = false
                sortType = if(salesSortUp) 4 else 4
                view!!.findViewById<TextView>(R.id.tv_comprehensive_sort).setTextColor(activity!!.resources.getColor(R.color.colorSort2))
                view!!.findViewById<ImageView>(R.id.lv_price_sort).background = activity!!.resources.getDrawable(R.drawable
                        .grey_sort)
                view!!.findViewById<ImageView>(R.id.lv_sales_sort).background = if(salesSortUp) activity!!.resources.getDrawable(R.drawable
                        .down_sort) else activity!!.resources.getDrawable(R.drawable.up_sort)
                salesSortUp = !salesSortUp
                view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
            }
            R.id.btn_fab_home_other -> {
                // Only acts when the app bar's behavior is an AppBarLayout.Behavior; any other
                // behavior makes the button do nothing.
                val params = view!!.findViewById<AppBarLayout>(R.id.appbar_layout_other).layoutParams as CoordinatorLayout.LayoutParams
                val behavior = params.behavior

                if (behavior is AppBarLayout.Behavior) {
                    val appBarLayoutBehavior = behavior
                    val verticalOffset = appBarLayoutBehavior.topAndBottomOffset
                    // A nonzero offset means the bar is at least partly collapsed; the offset is
                    // zeroed and the bar expanded with animation, and an expanded bar is left
                    // alone.
                    if (verticalOffset != 0) {
                        appBarLayoutBehavior.topAndBottomOffset = 0
                        view!!.findViewById<AppBarLayout>(R.id.appbar_layout_other).setExpanded(true, true)
                    }
                    // Set on every tap, so the bar can be dragged again after this jump.
                    appBarLayoutBehavior.setDragCallback(DragAllowingCallback())
                }
            }
            else -> {
            }
        }
    }

    /**
     * Answers true for every AppBarLayout, so drags on the app bar are never refused.
     */
    class DragAllowingCallback : AppBarLayout.Behavior.DragCallback() {
        override fun canDrag(appBarLayout: AppBarLayout): Boolean {
            return true
        }
    }

    /**
     * The base class resets the paging state before currentPage is read for the request.
     */
    override fun resetPaging() {
        super.resetPaging()
        val presenter = viewModel as CategoryGoodsPresenter?
        presenter?.loadGoodsByCategory(categoryId.toString(), sortType, currentPage)
    }

    /**
     * params is the base class's slot for the goods adapter; null means this is the first list to
     * load, so the grid is built once here.
     */
    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        if (params == null) {
            params = GoodsAdapter(mContext, list, R.layout.item_home__other_free_category)
            val rvGoods = view!!.findViewById<RecyclerView>(R.id.rv_goods_category_list)
            rvGoods.layoutManager = GridLayoutManager(mContext, 2)
            rvGoods.addItemDecoration(TopSpacingDecoration())
            // Stacking: the GoodsAdapter is wrapped by an EmptyStateAdapter, which shows
            // view_loading_data_empty with a fixed title when there are no items, and that is
            // wrapped by the base load-more adapter, which is what the grid uses and what later
            // loads notify.
            loadMoreAdapter = createLoadMoreAdapter((object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<RecyclerView.ViewHolder>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val view = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    view.text = "暂无数据"
                }
            }).apply { setEmptyView(R.layout.view_loading_data_empty) })
            rvGoods.adapter = loadMoreAdapter

            (params as GoodsAdapter?)?.setOnItemClickListener(object: CategoryClickListener(list) {})
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * The base class moves currentPage on before the next page is requested with the same category
     * and sort.
     */
    override fun loadNextPage() {
        super.loadNextPage()
        val presenter = viewModel as CategoryGoodsPresenter?
        presenter?.loadGoodsByCategory(categoryId.toString(), sortType, currentPage)
    }

    private fun initMenu(list: ArrayList<MarketCategoryEntity>) {
        // The grid, decoration and listener are set up only once; later results just redraw the
        // existing adapter.
        if (menuAdapter == null) {

            menuAdapter = MarketCategoryAdapter(activity!!, list, R.layout.item_home_other_free)

            view!!.findViewById<RecyclerView>(R.id.rv_goods_menu).run {
                layoutManager = GridLayoutManager(mContext, 4)
                addItemDecoration(BottomSpacingDecoration())
                adapter = menuAdapter
            }

            // "More" opens MarketCategoryFragment through RxBus, passing the current categoryId as
            // "cid".
            menuAdapter?.setOnMenuClickListener(object : MarketCategoryAdapter.OnMenuClickListener {
                override fun onMoreClick() {
                    val bundle = Bundle()
                    bundle.putInt("cid", categoryId)
                    RxBus.getInstance().post(StartBrotherEvent(MarketCategoryFragment.newInstance(bundle)))
                }

                // Nothing is loaded directly here; the new id is read by the next resetPaging or
                // loadNextPage call.
                override fun onCategoryClick(id: Int) {
                    categoryId = id
                    view!!.findViewById<RecyclerView>(R.id.rv_goods_category_list).scrollToPosition(0)
                    view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
                }

            })

        } else {
            menuAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Opens ShoppingDetailsFragment for the tapped item by posting a StartBrotherEvent on RxBus.
     */
    open class CategoryClickListener(private val list: ArrayList<GoodsByCategoryEntity>) : ClickListeners.OnItemClickListener {
        override fun onItemClick(v: View?, position: Int) {
            val bundle = Bundle()
            bundle.putInt("status", 1)
            bundle.putInt("type", 1)
            // position indexes straight into the captured list, so it must be within that list's
            // bounds.
            bundle.putString("good_id", list[position].goods_id)
            bundle.putString("cid", list[position].cid)
            bundle.putString("good_image", list[position].goods_img)
            bundle.putString("category_name",list[position].category_name)
            // Passes the whole entity along with the separate id, category, image and name fields.
            bundle.putParcelable("goodsDetailsData",list[position])
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Only the two end positions act, and only while userVisibleHint is true; offsets in
        // between change nothing.
        view!!.findViewById<AppBarLayout>(R.id.appbar_layout_other).addOnOffsetChangedListener(
                object : AppBarLayout.OnOffsetChangedListener {
                    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
                        // An offset of 0 means fully expanded: a "4" string is posted on the
                        // default EventBus and the top button is hidden.
                        if (i == 0) {
                            if (userVisibleHint) {
                                EventBus.getDefault().post("4")
                                view!!.findViewById<FloatingActionButton>(R.id.btn_fab_home_other).hide()
                            }

                        } else if (Math.abs(i) >= appBarLayout.totalScrollRange) {
                            // Fully collapsed, when the offset's magnitude reaches
                            // totalScrollRange: "3" is posted and the button is shown.
                            if (userVisibleHint) {
                                EventBus.getDefault().post("3")
                                view!!.findViewById<FloatingActionButton>(R.id.btn_fab_home_other).show()
                            }

                        }
                    }
                })
        (viewModel as CategoryGoodsPresenter?)?.loadMarketCategories(categoryId)
        // Starts the first goods load through the refresh listener set in initView.
        view!!.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
    }

    /**
     * Item offset for the goods grid built in onListLoaded.
     */
    open class TopSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            outRect.top = DensityUtil.dp2px(0)
        }
    }

    /**
     * Item offset for the menu grid built in initMenu.
     */
    open class BottomSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View?, parent: RecyclerView?, state: RecyclerView.State?) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }
}
