/*
 * Shows a paged, pull-to-refresh list of goods for one category and opens a details screen when an
 * item is tapped. Lazy init starts a refresh. The refresh listener calls resetPaging, and paging
 * calls the GoodsByCategoryViewModel with cid and currentPage. onViewModelCreated observes three
 * LiveData values: page results go to handleMultiPageData, a plain update redraws the list, and an
 * error message stops the refresh and shows a toast. onListLoaded builds the adapter chain on its
 * first call and only notifies it afterwards.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R as ViewIds
import com.priratec.hundredmetres.adapter.GoodsCouponAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent

class ModuleProductsListFragment : BaseListFragment<BasePresenter, GoodsByCategoryEntity, GoodsCouponAdapter>() {

    /**
     * Category id read from the arguments in initView and sent with every page request;
     * Bundle.getInt gives 0 when the key is missing.
     */
    private var cid: Int = 0

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Starts at 1, but initView overwrites it with arguments.getInt("type"), which gives 0, not 1,
     * when the key is absent. It is forwarded to the details screen on item click.
     */
    private var type: Int = 1

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Starts the pull-refresh layout's refresh once the fragment is lazily initialised; initView
     * has already registered the listener that responds to refreshes.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        (findViewCached(ViewIds.id.pr_module_products_layout) as PullRefreshLayout).autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_produces_list
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {

        // The chain is built only while params is null. Later calls only notify loadMoreAdapter,
        // so new items must already be in the list the adapter was given.
        if (params == null) {
            params = GoodsCouponAdapter(activity, list, R.layout.item_goods_by_category_list)
              (findViewCached(ViewIds.id.rv_module_produce_list) as RecyclerView).layoutManager = LinearLayoutManager(context)
            (findViewCached(ViewIds.id.rv_module_produce_list) as RecyclerView).addItemDecoration(ModuleProductsSpacingDecoration())
            // This anonymous subclass sets the empty view's title text each time that view is
            // bound.
            val emptyStateAdapter = object : EmptyStateAdapter(context, params) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    (emptyView.findViewById(R.id.tv_empty_title) as TextView).text = "暂无数据"
                }
            }
            emptyStateAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // The empty-state adapter is wrapped again by the load-more adapter. That outer
            // adapter is the one given to the RecyclerView and the one later notifications and
            // setupFooters target.
            loadMoreAdapter = createLoadMoreAdapter(emptyStateAdapter)
            //RecyclerView设置空视图
            (findViewCached(ViewIds.id.rv_module_produce_list) as RecyclerView).setAdapter(loadMoreAdapter)


              (params as GoodsCouponAdapter?)?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                  // position indexes the list captured on the first onListLoaded call. The item's
                  // fields go into a Bundle, which is wrapped in a ShoppingDetailsFragment and
                  // posted on RxBus as a StartBrotherEvent rather than opened here.
                  override fun onItemClick(view: View?, position: Int) {
                      //布局选中跳转详情
                      val params = Bundle()
                      // Inside this listener, the local Bundle named params shadows the adapter
                      // property of the same name.
                      params.putInt("status", 2)
                      params.putInt("type", type)
                      params.putString("good_id", list[position].goods_id)
                      params.putString("good_url", list[position].goods_url)
                      params.putString("good_image", list[position].goods_img)
                      params.putString("cid", list[position].cid)
                      params.putString("category_name", list[position].category_name)
                      RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(params)))
                  }
              })

        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        (findViewCached(ViewIds.id.title_bar) as AppTitleBar).setLeftLayoutClickListener { pop() }
        cid = arguments.getInt("cid")
        type = arguments.getInt("type")
        (findViewCached(ViewIds.id.pr_module_products_layout) as PullRefreshLayout).setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A pull-to-refresh runs the base class's paging reset and then requests
                // currentPage for cid.
                resetPaging()
            }
        })
    }

    // 按 id 缓存查找到的视图
    override fun findViewCached(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val rootView = getView() ?: return null
            view = rootView.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }


    override fun resetPaging() {
        super.resetPaging()
        // The nullable cast means a null viewModel skips the request without error.
        val viewModel = viewModel as GoodsByCategoryViewModel?
        viewModel?.searchGoodsByCategory(cid, currentPage)
    }

    override fun loadNextPage() {
        // The base paging step runs before currentPage is read, so the page it leaves is the one
        // requested.
        super.loadNextPage()
        val viewModel = viewModel as GoodsByCategoryViewModel?
        viewModel?.searchGoodsByCategory(cid, currentPage)
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun createViewModel(): BasePresenter {
        return createPresenter()
    }

    protected fun createPresenter(): GoodsByCategoryViewModel {
        return GoodsByCategoryViewModel(context)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        val viewModel = viewModel as GoodsByCategoryViewModel?
        observeData(viewModel?.resultLiveData, object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(entity: MultiPageEntity<GoodsByCategoryEntity>) {
                // hasNetworkResult decides whether the refresh indicator is stopped here; the
                // entity is passed to handleMultiPageData either way.
                val currentViewModel = this@ModuleProductsListFragment.viewModel as GoodsByCategoryViewModel?
                if (hasNetworkResult(currentViewModel?.resultLiveData)) {
                    (findViewCached(ViewIds.id.pr_module_products_layout) as PullRefreshLayout).finishRefresh()
                }
                handleMultiPageData(entity)
            }
        })

        val loadViewModel = this.viewModel as GoodsByCategoryViewModel?
        observeData(loadViewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(o: Any) {
                // An objectValue update closes the loading dialog and redraws through the
                // load-more adapter.
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })

        val errorViewModel = this.viewModel as GoodsByCategoryViewModel?
        observeData(errorViewModel?.stringValue, object : ValueListener<String> {
            override fun accept(msg: String) {
                // On an error message the loading dialog closes, the refresh stops, footers are
                // set on the load-more adapter and the message is shown as a toast.
                mActivity.dismissLoading()
                (findViewCached(ViewIds.id.pr_module_products_layout) as PullRefreshLayout).finishRefresh()
                setupFooters(loadMoreAdapter)
                ToastUtils.show(context, msg)
            }
        })
    }

    companion object {

        /**
         * Callers put cid and type in args; they are read only in initView.
         */
        fun newInstance(args: Bundle): ModuleProductsListFragment {
            val fragment = ModuleProductsListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
