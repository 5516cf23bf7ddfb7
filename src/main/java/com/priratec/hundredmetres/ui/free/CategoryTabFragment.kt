/*
 * Shows one category of goods as a two-column grid, with pull-to-refresh and paging when the
 * scroll view reaches the bottom. The integer passed under "type" in its arguments chooses which
 * presenter loader is called. initView reads that type and requests the first page, and
 * onLazyInitView also starts an automatic refresh. Results come back through the observers
 * registered in onViewModelCreated. onListLoaded builds the adapter chain on its first call and
 * afterwards only notifies it. Tapping an item either posts an event that opens a detail screen
 * or, when the user is not logged in, goes to login.
 */
package com.priratec.hundredmetres.ui.free

import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R.id as ViewIds
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter4
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment

class CategoryTabFragment : BaseListFragment<GoodsCategoryPresenter, GoodsByCategoryEntity, GoodsByCategoryAdapter4>() {
    companion object Factory {
        /**
         * initView reads the category from the "type" key of this bundle; if that key is absent,
         * getInt yields 0, which takes the else branch of the loaders.
         */
        fun newInstance(bundle: Bundle): CategoryTabFragment {
            val fragment = CategoryTabFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Selects the loader in resetPaging and loadNextPage: 1, 2 and 3 each have their own presenter
     * call, and any other value searches by that category id. initView overwrites it from the
     * arguments.
     */
    private var categoryType: Int = 1
    /**
     * Passed unchanged to the name and category searches; the shown code never reassigns it, so
     * the paging position comes from currentPage.
     */
    private var page: Int = 1

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts the refresh layout's automatic refresh once the lazy view is first initialised.
        requireView().findViewById<PullRefreshLayout>(ViewIds.pr_layout).autoRefresh()
    }

    override fun getLayoutId(): Int = R.layout.fragment_category_tab

    /**
     * The first call, while params is still null, builds the whole chain: GoodsByCategoryAdapter4
     * over the given list, wrapped by an EmptyStateAdapter, wrapped by the load-more adapter that
     * the RecyclerView actually uses. Later calls only notify that outer adapter, so they rely on
     * the data having changed inside the list the inner adapter already holds.
     */
    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        if (params == null) {
            params = GoodsByCategoryAdapter4(activity!!, list, R.layout.item_goods_by_category_grid, categoryType)
            requireView().findViewById<RecyclerView>(ViewIds.rv_goods_tab_category).layoutManager = GridLayoutManager(context, 2)
            // With nested scrolling off, the list moves with the enclosing NestedScrollView, whose
            // scroll listener in initView triggers paging.
            requireView().findViewById<RecyclerView>(ViewIds.rv_goods_tab_category).setNestedScrollingEnabled(false)
            requireView().findViewById<RecyclerView>(ViewIds.rv_goods_tab_category).addItemDecoration(
                    BottomSpacingDecoration()
            )
            // Sets the title text of the empty-state layout each time that view is bound.
            val emptyAdapter = object : EmptyStateAdapter(context, params) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val emptyTitle = emptyView.findViewById(R.id.tv_empty_title) as TextView
                    emptyTitle.text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(emptyAdapter)
            requireView().findViewById<RecyclerView>(ViewIds.rv_goods_tab_category).adapter = loadMoreAdapter

            (params as GoodsByCategoryAdapter4?)?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // Only logged-in users open the detail screen; everyone else is sent to login
                    // instead.
                    if (UserPrefs.instance!!.isLoggedIn) {
                        val bundle = Bundle()
                        bundle.putInt("status", 1)
                        bundle.putInt("type", categoryType)
                        // position indexes the list captured when the adapter was built, and the
                        // whole entity also travels as a Parcelable under "goodsDetailsData"
                        // alongside these separate fields.
                        bundle.putString("good_id", list[position].goods_id)
                        bundle.putString("good_image", list[position].goods_img)
                        bundle.putString("cid", list[position].cid)
                        bundle.putString("category_name", list[position].category_name)
                        bundle.putParcelable("goodsDetailsData", list[position])
                        // The detail fragment is not started here directly; it is wrapped in a
                        // StartBrotherEvent and posted on RxBus.
                        RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
                    } else {
                        UserSession.navigateToLogin(context)
                    }
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        categoryType = arguments!!.getInt("type")
        resetPaging()

        requireView().findViewById<PullRefreshLayout>(ViewIds.pr_layout).setNestedScrollingEnabled(true)
        requireView().findViewById<PullRefreshLayout>(ViewIds.pr_layout).setEnableOverPull(false)
        requireView().findViewById<PullRefreshLayout>(ViewIds.pr_layout).setEnabled(false)
        requireView().findViewById<PullRefreshLayout>(ViewIds.pr_layout).setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A pull-to-refresh reloads through the same type dispatch used for the first
                // load.
                resetPaging()
            }
        })

        // Load the next page once the scroll view reaches the bottom
        requireView().findViewById<NestedScrollView>(ViewIds.nested_scroll_view).setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { view, _, scrollY, _, _ ->
            val child = view!!.getChildAt(0)
            // Fires only when scrollY exactly equals the content height minus the viewport height:
            // content of 2400 px in a 1600 px view triggers at scrollY 800, not at 799.
            if (scrollY == child.measuredHeight - view.measuredHeight) {
                loadNextPage()
            }
        })
    }

    override fun resetPaging() {
        super.resetPaging()
        // The base resetPaging runs before the request is sent, and currentPage is read
        // afterwards.
        when (categoryType) {
            1 -> {
                viewModel?.loadSearchGoodsByName("0", page, currentPage)
            }
            2 -> {
                viewModel?.loadJdGoods(0, currentPage)
            }
            3 -> {
                viewModel?.loadPddGoods(0, 1, currentPage)
            }
            else -> {
                viewModel?.loadSearchGoodsByCategory(categoryType, page, currentPage)
            }
        }
    }

    /**
     * Uses the same dispatch as resetPaging; only the base-class step that runs before it differs.
     */
    override fun loadNextPage() {
        super.loadNextPage()
        when (categoryType) {
            1 -> {
                viewModel?.loadSearchGoodsByName("0", page, currentPage)
            }
            2 -> {
                viewModel?.loadJdGoods(0, currentPage)
            }
            3 -> {
                viewModel?.loadPddGoods(0, 1, currentPage)
            }
            else -> {
                viewModel?.loadSearchGoodsByCategory(categoryType, page, currentPage)
            }
        }
    }

    override fun createViewModel(): GoodsCategoryPresenter {
        return GoodsCategoryPresenter(context)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getGoodsLiveData(), ValueListener<MultiPageEntity<GoodsByCategoryEntity>> { t ->
            if (hasNetworkResult(viewModel?.getGoodsLiveData())) {
                // The refresh indicator is stopped only when hasNetworkResult reports a network
                // result, but the data goes to handleMultiPageData in either case.
                requireView().findViewById<PullRefreshLayout>(ViewIds.pr_layout).finishRefresh()
            }
            handleMultiPageData(t)
        })
        // objectValue only dismisses loading and redraws the list; it adds no data.
        observeData(viewModel?.objectValue, ValueListener<Any> {
            mActivity.dismissLoading()
            loadMoreAdapter?.notifyDataSetChanged()
        })
        // stringValue carries an error message: loading and refresh end, the load-more footer
        // shows failure, and the message is shown as a toast.
        observeData(viewModel?.stringValue, ValueListener<String> { t ->
            mActivity.dismissLoading()
            requireView().findViewById<PullRefreshLayout>(ViewIds.pr_layout).finishRefresh()
            showFailedFooter(loadMoreAdapter)
            ToastUtils.show(context, t)
        })
    }

    class BottomSpacingDecoration() : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // The bottom offset is dp2px(0), so items get no extra bottom spacing.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }
}
