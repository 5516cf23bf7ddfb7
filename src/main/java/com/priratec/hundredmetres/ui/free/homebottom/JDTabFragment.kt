/*
 * Shows goods in a two-column grid fed by GoodsCategoryPresenter, with pull-to-refresh and
 * load-more paging built on BaseListFragment. Every load goes through
 * viewModel.loadSearchGoodsByCategory with type, page and currentPage. Results come back through
 * three observed values: the goods page, objectValue, and stringValue for errors. The first list
 * delivered builds the adapter chain, and each later one only notifies it. Tapping an item opens
 * ShoppingDetailsFragment over RxBus for logged-in users and sends everyone else to login.
 */
package com.priratec.hundredmetres.ui.free.homebottom

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter5
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.GoodsCategoryPresenter
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_jd_tab.*

class JDTabFragment : BaseListFragment<GoodsCategoryPresenter, GoodsByCategoryEntity, GoodsByCategoryAdapter5>() {
    // Passed unchanged as the second argument of every load call here; nothing in this class
    // reassigns it from 1.
    private var page=1
    // Starts at 1 and is set to 2 in initView; its current value goes into both load requests and
    // the details bundle on click.
    private var type=1

    override fun getLayoutId(): Int {
        return R.layout.fragment_jd_tab
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts a refresh on the pull layout, whose listener from initView routes refreshes to
        // resetPaging.
        pr_layout.autoRefresh()
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // The null check on params makes setup run once. The grid adapter is wrapped by
        // EmptyStateAdapter, that by the load-more adapter, and the outermost one is set on the
        // RecyclerView.
        if (params == null) {
            params = GoodsByCategoryAdapter5(activity, list, R.layout.item_goods_by_category_grid)
            rv_goods_tab_category.layoutManager = GridLayoutManager(context, 2)
            rv_goods_tab_category.setNestedScrollingEnabled(false)
            rv_goods_tab_category.addItemDecoration(GridSpaceDecoration())
            //如果结果为空的时候，显示空界面
            val emptyAdapter = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    (emptyView.findViewById<View>(R.id.tv_empty_title) as TextView).text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(emptyAdapter)
            rv_goods_tab_category.setAdapter(loadMoreAdapter)
            (params as GoodsByCategoryAdapter5?)?.setOnItemClickListener(object: ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    val data = UserPrefs.instance
                    if (data?.isLoggedIn==true){
                        val bundle = Bundle()

                        bundle.putInt("status", 1)
                        bundle.putInt("type", type)
                        bundle.putString("good_id", list[position].goods_id)
                        bundle.putString("good_image", list[position].goods_img)
                        bundle.putString("cid", list[position].cid)
                        bundle.putString("category_name", list[position].category_name)
                        // The whole entity is also passed as a Parcelable alongside its individual
                        // fields.
                        bundle.putParcelable("goodsDetailsData", list[position])
                        RxBus.getInstance().post(
                            StartBrotherEvent(
                                (ShoppingDetailsFragment.newInstance(bundle))
                            )
                        )
                    }else{
                        UserSession.navigateToLogin(context)
                    }
                }
            })
        }else{
            // Later calls pass no new list and only notify the outermost adapter, so they depend
            // on the list captured at setup having been updated.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }
    class GridSpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State?
        ) {
            // Sets only the bottom offset, to what dp2px returns for 0.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Set before the listeners are registered, so every load they start uses type 2.
        type=2
        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })

        // Load-more increments currentPage here before requesting, so from currentPage 1 the next
        // request asks for page 2.
        smart_refresh_layout.setOnLoadMoreListener {
            currentPage = currentPage+1
            viewModel?.loadSearchGoodsByCategory(type,page,currentPage)
        }
    }

    override fun resetPaging() {
        // super runs first so the request uses currentPage as the base class's reset leaves it.
        super.resetPaging()
        viewModel?.loadSearchGoodsByCategory(type,page,currentPage)
    }

    override fun loadNextPage() {
        // Does not change currentPage itself; the request uses whatever value super.loadNextPage
        // leaves.
        super.loadNextPage()
        viewModel?.loadSearchGoodsByCategory(type,page,currentPage)
    }

    override fun createViewModel() = newPresenter()

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // Each delivered page, including null, is passed on to handleMultiPageData after the
        // refresh check.
        observeData(viewModel?.getGoodsLiveData(),object:ValueListener<MultiPageEntity<GoodsByCategoryEntity>>{
            override fun accept(data: MultiPageEntity<GoodsByCategoryEntity>?) {
                // The refresh indicator is stopped here only when hasNetworkResult reports true.
                if(hasNetworkResult(viewModel?.getGoodsLiveData())){
                    pr_layout.finishRefresh()
                }
                handleMultiPageData(data)
            }
        })

        observeData(viewModel?.objectValue,object:ValueListener<Any>{
            override fun accept(data: Any?) {
                // Any value on objectValue closes the loading dialog and redraws the list,
                // whatever the payload.
                mActivity.dismissLoading()

                loadMoreAdapter?.notifyDataSetChanged()
            }
        })

        observeData(viewModel?.stringValue,object:ValueListener<String>{
            override fun accept(data: String?) {
                // An error ends every indicator in progress (loading dialog, pull refresh, and the
                // load-more footer switched to its failed state), then shows the message as a
                // toast.
                mActivity.dismissLoading()
                pr_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(context,data)
            }
        })

    }

    // Builds the presenter from the fragment's context; createViewModel delegates here.
    protected fun newPresenter(): GoodsCategoryPresenter = GoodsCategoryPresenter(context)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
