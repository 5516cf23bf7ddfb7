/*
 * Shows one category's goods as a paged, pull-to-refresh list with sort buttons and a switch
 * between a one-column list and a two-column grid. Taps and refreshes go through resetPaging or
 * loadNextPage to the presenter, which loads by category id, sortType and the base class's
 * currentPage. The presenter's LiveData observers hand each page to the base class, which calls
 * onListLoaded. The adapter is built once and reused until a sort or view change clears params, so
 * the next load rebuilds it. Tapping an item posts an event to open the goods details page.
 */
package com.priratec.hundredmetres.ui.free

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsCouponAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_goods_by_category.*

class GoodsByCategoryFragment : BaseListFragment<GoodsSearchPresenter, GoodsByCategoryEntity, GoodsCouponAdapter>(), View.OnClickListener {

    // True means the next price tap sorts descending; it flips after every price tap and is
    // cleared by the other sort buttons, so price sorting restarts at ascending.
    private var isPriceSortDown: Boolean = false//价格升序或降序
    private var isSalesSortDown: Boolean = false//销量升序或者降序
    // 0 gives the list layout with a LinearLayoutManager, 1 gives the grid layout with two
    // columns; it is only read when the adapter is rebuilt.
    private var viewMode:Int = 0
    private var categoryId: Int = 0
    private var categoryName: String? = null
    // 1 is comprehensive, 2 and 3 are price up and down, 4 and 5 are sales up and down, as set in
    // onClick.
    private var sortType = 1

    companion object Factory {
        /**
         * The bundle must carry "cid" and "name", which initView reads.
         */
        fun newInstance(args: Bundle): GoodsByCategoryFragment {
            val fragment = GoodsByCategoryFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.fragment_goods_by_category

    // With no adapter yet, this builds the adapter, layout manager, decoration, scroll listener,
    // empty view and load-more wrapper in that order; otherwise it only refreshes the existing
    // wrapper.
    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        if (params == null) {
            var layoutId : Int
            when(viewMode){
                1-> layoutId = R.layout.item_goods_by_category_grid
                else -> layoutId = R.layout.item_goods_by_category_list
            }
            // The layout is fixed here, so a change of viewMode only shows after params is set to
            // null.
            params = GoodsCouponAdapter(activity, list,layoutId)
            if (viewMode== 1){
                rv_goods_by_category.layoutManager = GridLayoutManager(context,2)
            }else{
                rv_goods_by_category.layoutManager = LinearLayoutManager(context)
            }

            rv_goods_by_category.addItemDecoration(SpacingDecoration())
            rv_goods_by_category.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // The cast holds in both view modes because GridLayoutManager extends
                    // LinearLayoutManager.
                    val manager = recyclerView!!.layoutManager as LinearLayoutManager
                    // The back-to-top button shows once item 9 or a later item is visible, and
                    // hides again when the last visible position is 8 or less.
                    if (manager!!.findLastVisibleItemPosition() > 8) {
                        btn_fab.show()
                    } else {
                        btn_fab.hide()
                    }
                }
            })

            // Wraps the goods adapter so an empty result shows the empty layout with its own title
            // text.
            val emptyStateManager = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyStateManager.setEmptyView(R.layout.view_loading_data_empty)
            // The RecyclerView gets the load-more wrapper, not the goods adapter, so updates are
            // signalled through loadMoreAdapter.
            loadMoreAdapter = createLoadMoreAdapter(emptyStateManager)
            rv_goods_by_category.adapter = loadMoreAdapter
            (params as GoodsCouponAdapter?)?.setOnItemClickListener(GoodsClickListener(list))
        } else {
            // The click listener keeps the list passed on the first load, so this only redraws it.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts a refresh; the listener set in initView turns each refresh into resetPaging,
        // which loads page one.
        pr_layout.autoRefresh()
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        btn_fab.setShadow(false)
        title_bar.setLeftLayoutClickListener(View.OnClickListener {
            pop()
        })
        // Needs non-null arguments, so the fragment should be made through newInstance.
        categoryId = arguments.getInt("cid")
        categoryName = arguments.getString("name")
        title_bar.setTitle(categoryName)
        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
        tv_comprehensive_sort.setOnClickListener(this)
        ll_price_sort.setOnClickListener(this)
        ll_sales_sort.setOnClickListener(this)
        rl_switch_view.setOnClickListener(this)
        btn_fab.setOnClickListener(this)
    }

    // super runs first so the request uses the page number the base class has just reset.
    override fun resetPaging() {
        super.resetPaging()
        viewModel?.loadGoodsByCategory(categoryId.toString(),sortType,currentPage)
    }

    // super runs first so currentPage already points at the next page when it is sent.
    override fun loadNextPage() {
        super.loadNextPage()
        viewModel?.loadGoodsByCategory(categoryId.toString(),sortType,currentPage)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getGoodsByCategoryLiveData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(entity: MultiPageEntity<GoodsByCategoryEntity>) {
                // The refresh spinner is stopped only when the LiveData holds a network result.
                if (hasNetworkResult(viewModel?.getGoodsByCategoryLiveData())) {
                    pr_layout.finishRefresh()
                }

                handleMultiPageData(entity)
            }
        })

        // Any object result closes the loading dialog and redraws the list.
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(obj: Any) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })

        // A string result is an error message: it closes the dialog and spinner, shows the failed
        // footer and a toast.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(msg: String) {
                mActivity.dismissLoading()
                pr_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(context, msg)
            }

        })
    }

    override fun createViewModel(): GoodsSearchPresenter {
        return GoodsSearchPresenter(context)
    }

    // Positions index the list passed to the constructor, so it must be the same list the adapter
    // shows.
    class GoodsClickListener(private val items: ArrayList<GoodsByCategoryEntity>) : ClickListeners.OnItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            val bundle = Bundle()
            bundle.putInt("status", 1)
            bundle.putInt("type", 1)
            bundle.putString("good_id", items[position].goods_id)
            bundle.putString("cid", items[position].cid)
            bundle.putString("good_image", items[position].goods_img)
            bundle.putString("category_name", items[position].category_name)
            bundle.putParcelable("goodsDetailsData", items[position])
            // The details page is not pushed here; it travels in a StartBrotherEvent on RxBus.
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
        }
    }

    //Item 的间隔
    class SpacingDecoration : RecyclerView.ItemDecoration() {
        /**
         * Sets only the bottom offset of each item, converted from dp with DensityUtil.
         */
        override fun getItemOffsets(outRect: Rect, view: View,
                                    parent: RecyclerView, state: RecyclerView.State?) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // Clears params so the next load rebuilds the adapter, and resets both toggles so the
            // next price or sales tap starts ascending.
            R.id.tv_comprehensive_sort -> {//综合排序
                rv_goods_by_category.scrollToPosition(0)
                params = null
                sortType = 1
                isPriceSortDown = false
                isSalesSortDown = false
                tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort1))
                lv_price_sort.setBackground(activity.resources.getDrawable(R.drawable.grey_sort))
                lv_sales_sort.setBackground(activity.resources.getDrawable(R.drawable.grey_sort))
                pr_layout.autoRefresh()

            }
            // With isPriceSortDown false the first tap gives sortType 2 and the up icon; the flag
            // then flips, so a second tap gives 3 and the down icon.
            R.id.ll_price_sort -> {// 价格排序
                rv_goods_by_category.scrollToPosition(0)
                isSalesSortDown = false
                if (isPriceSortDown) { //降序排列
                    sortType = 3
                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.setBackground(activity.resources.getDrawable(R.drawable.down_sort))
                    lv_sales_sort.setBackground(activity.resources.getDrawable(R.drawable.grey_sort))
                } else {//升序排列
                    sortType = 2
                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.setBackground(activity.resources.getDrawable(R.drawable.up_sort))
                    lv_sales_sort.setBackground(activity.resources.getDrawable(R.drawable.grey_sort))
                }
                // Flipped after choosing sortType, so the flag describes the next tap, not the
                // current sort.
                isPriceSortDown = !isPriceSortDown
                pr_layout.autoRefresh()

            }
            // Works like price sorting: the first tap gives 4 and the up icon, the next gives 5
            // and the down icon, and it clears the price flag.
            R.id.ll_sales_sort -> {// 销量排序
                rv_goods_by_category.scrollToPosition(0)
                isPriceSortDown = false
                if (isSalesSortDown) { //降序排列
                    sortType = 5
                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.setBackground(activity.resources.getDrawable(R.drawable.grey_sort))
                    lv_sales_sort.setBackground(activity.resources.getDrawable(R.drawable.down_sort))
                } else {//升序排列
                    sortType = 4
                    tv_comprehensive_sort.setTextColor(activity.resources.getColor(R.color.colorSort2))
                    lv_price_sort.setBackground(activity.resources.getDrawable(R.drawable.grey_sort))
                    lv_sales_sort.setBackground(activity.resources.getDrawable(R.drawable.up_sort))
                }
                isSalesSortDown = !isSalesSortDown
                pr_layout.autoRefresh()
            }
            // Clearing params makes the next onListLoaded build a new adapter and layout manager
            // for the new viewMode.
            R.id.rl_switch_view -> {// 切换视图
                params = null
                if (viewMode == 0) {
                    viewMode = 1
                    iv_switch_view.setBackground(activity.resources.getDrawable(R.drawable.list_change))
                } else {
                    viewMode = 0
                    iv_switch_view.setBackground(activity.resources.getDrawable(R.drawable.home_class))
                }
                // This reloads page 1 with the current sortType through resetPaging rather than
                // autoRefresh.
                resetPaging()
            }
            // Only scrolls back to the top; no data is reloaded.
            R.id.btn_fab -> {
                rv_goods_by_category.scrollToPosition(0)
            }
        }
    }
}
