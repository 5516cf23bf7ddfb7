/*
 * Shows a paged, pull-to-refresh list of goods for one page type and category, with data from
 * PartyGoodsViewModel. initView reads the "type" and "cid" arguments and links pull-to-refresh to
 * resetPaging, and onLazyInitView starts a refresh when the page is first shown. resetPaging and
 * loadNextPage both request the page in currentPage from the view model. Observers registered in
 * onViewModelCreated pass list results to handleMultiPageData, and error messages end the refresh,
 * show a failed footer and a toast. The adapter chain is built on the first loaded list, and later
 * loads only notify it.
 */
package com.priratec.hundredmetres.ui.party

import android.graphics.Rect
import android.os.Bundle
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
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter3
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_all_kinds_of_list.*

class AllKindsOfListFragment : BaseListFragment<BasePresenter, GoodsByCategoryEntity, GoodsByCategoryAdapter3>() {
    companion object {
        /**
         * Arguments should hold Int values under "type" and "cid"; getInt in initView yields 0 for
         * a missing key.
         */
        fun newInstance(args: Bundle): AllKindsOfListFragment {
            val fragment = AllKindsOfListFragment()
            fragment.setArguments(args)
            return fragment
        }
    }

    private var pageType: Int = 0
    private var categoryId: Int = 0

    override fun onLazyInitView(bundle: Bundle?) {
        super.onLazyInitView(bundle)
        // Starts a refresh on the refresh layout, whose listener was set in initView.
        pr_all_kinds_layout.autoRefresh()
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // A null params means no list has been shown yet, so the layout manager, decoration and
        // adapters are set up here once; on later loads only a notify runs, which also keeps the
        // decoration from being added twice.
        if (params == null) {
            params = GoodsByCategoryAdapter3(activity, list, R.layout.item_goods_by_category_list)

            rv_all_kinds_list.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            rv_all_kinds_list.addItemDecoration(BottomSpaceDecoration())
            // The goods adapter is wrapped first in an EmptyStateAdapter, then in the load-more
            // adapter. The outermost one is set on the RecyclerView and is the one notified
            // elsewhere.
            loadMoreAdapter = (createLoadMoreAdapter(object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    // Title text shown in the empty-state layout when the list has no items.
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).setText("暂无数据")
                }
            }.also { it.setEmptyView(R.layout.view_loading_data_empty) }))
            rv_all_kinds_list.adapter = loadMoreAdapter
            (params as GoodsByCategoryAdapter3?)?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                // position indexes into the list passed on the call that created this listener.
                override fun onItemClick(view: View?, position: Int) {
                    // Open the details page of the clicked goods
                    var goodsDetailsBundle = Bundle()
                    goodsDetailsBundle.putInt("status",1)
                    goodsDetailsBundle.putInt("type", 1)
                    goodsDetailsBundle.putString("good_id", list[position].goods_id)
                    goodsDetailsBundle.putString("good_image", list[position].goods_img)
                    goodsDetailsBundle.putString("cid",  list[position].cid)
                    goodsDetailsBundle.putString("category_name", list[position].category_name)
                    goodsDetailsBundle.putParcelable("goodsDetailsData", list[position])
                    // The details fragment is opened by posting a StartBrotherEvent on RxBus
                    // rather than by a direct fragment transaction.
                    RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(goodsDetailsBundle)))
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_all_kinds_of_list
    }

    override fun initView(bundle: Bundle?) {
        pageType = arguments.getInt("type")
        categoryId = arguments.getInt("cid")
        pr_all_kinds_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })

    }

    override fun resetPaging() {
        // super runs first, so any change it makes to currentPage is in place before the request.
        super.resetPaging()
        (viewModel as PartyGoodsViewModel?)?.loadRankingList(pageType, categoryId, currentPage)
    }

    override fun loadNextPage() {
        // As in resetPaging, super runs before the request so the request uses the currentPage it
        // leaves.
        super.loadNextPage()
        (viewModel as PartyGoodsViewModel?)?.loadRankingList(pageType, categoryId, currentPage)
    }

    protected fun createPresenter(): PartyGoodsViewModel {
        return PartyGoodsViewModel(mContext)
    }

    // Always returns a PartyGoodsViewModel, so the casts of viewModel in this class match.
    override fun createViewModel(): BasePresenter? {
        return createPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        observeData((viewModel as PartyGoodsViewModel?)?.getRankingListData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(entity: MultiPageEntity<GoodsByCategoryEntity>?) {
                // The refresh spinner is ended only when hasNetworkResult is true, but
                // handleMultiPageData runs for every value.
                if (hasNetworkResult((viewModel as PartyGoodsViewModel?)?.getRankingListData()))
                    pr_all_kinds_layout.finishRefresh()
                handleMultiPageData(entity)
            }
        })
        // A value here dismisses the activity's loading indicator and redraws the list through the
        // outer adapter.
        observeData((viewModel as PartyGoodsViewModel?)?.objectValue, object : ValueListener<Any> {
            override fun accept(o: Any?) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        // Error path: ends the loading and refresh indicators, swaps the load-more footer for its
        // failed state, and toasts the message.
        observeData((viewModel as PartyGoodsViewModel?)?.stringValue, object : ValueListener<String> {
            override fun accept(msg: String?) {
                mActivity.dismissLoading()
                pr_all_kinds_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, msg)
            }
        })
    }

    class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // dp2px(0) gives a zero bottom gap; changing the argument sets the space below each
            // item.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }
}
