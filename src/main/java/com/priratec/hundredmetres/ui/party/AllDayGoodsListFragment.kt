/*
 * Shows one category's goods as a paged, pull-to-refresh list and opens a goods detail page when
 * an item is tapped. The "type" and "cid" arguments are read in initView and passed, with the
 * current page, to PartyGoodsViewModel.loadRankingList on each refresh or next page. The
 * pull-refresh listener is set in initView before onLazyInitView calls autoRefresh, which starts
 * the first load. Results come back through observers set up in onViewModelCreated. The first
 * delivered list builds the adapter chain, and later deliveries only refresh it.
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
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter2
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_all_kinds_of_list.*

class AllDayGoodsListFragment : BaseListFragment<PartyGoodsViewModel, GoodsByCategoryEntity, GoodsByCategoryAdapter2>() {

    companion object {
        fun newInstance(args: Bundle): AllDayGoodsListFragment {
            val fragment = AllDayGoodsListFragment()
            fragment.arguments = args
            return fragment
        }
    }


    private var listType: Int = 0

    private var categoryId: Int = 0

    override fun getLayoutId() = R.layout.fragment_all_kinds_of_list

    override fun initView(savedInstanceState: Bundle?) {
        // Both values come from the arguments given to newInstance; the !! throws if the fragment
        // was built without arguments.
        listType = arguments!!.getInt("type")
        categoryId = arguments!!.getInt("cid")

        pr_all_kinds_layout.apply {
            setPullRefreshListener(object : OnPullRefreshListener() {
                override fun onRefresh() {
                    super.onRefresh()
                    resetPaging()
                }
            })
        }
    }

    // super runs first so the base class can reset currentPage before the request uses it.
    override fun resetPaging() {
        super.resetPaging()
        (viewModel as PartyGoodsViewModel?)?.loadRankingList(listType, categoryId, currentPage)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        pr_all_kinds_layout.autoRefresh()
    }

    // super runs first so the request goes out with currentPage as the base class has just set it.
    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as PartyGoodsViewModel?)?.loadRankingList(listType, categoryId, currentPage)
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // params is null only on the first delivery. Only that call builds the layout manager,
        // decoration, empty-state and load-more adapters, and the click listener.
        if (params == null) {
            params = GoodsByCategoryAdapter2(activity!!, list, R.layout.item_goods_by_category_list)

            rv_all_kinds_list.apply {
                layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            }
            rv_all_kinds_list.addItemDecoration(SpacingItemDecoration())
            // The empty-state wrapper sits inside the load-more adapter, and the outer wrapper is
            // the one set on the RecyclerView and notified later.
            loadMoreAdapter = createLoadMoreAdapter(object : EmptyStateAdapter(mContext, params) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无数据"
                }
            }.apply {
                setEmptyView(R.layout.view_loading_data_empty)
            })
            rv_all_kinds_list.adapter = loadMoreAdapter
            (params as GoodsByCategoryAdapter2?)?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    val bundle = Bundle()
                    bundle.putInt("status", 1)
                    bundle.putInt("type", 1)
                    // The listener reads from the list passed on the first delivery, so position
                    // must index that same list.
                    bundle.putString("good_id", list[position].goods_id)
                    bundle.putString("good_image", list[position].goods_img)
                    bundle.putString("cid", list[position].cid)
                    bundle.putString("category_name", list[position].category_name)
                    bundle.putParcelable("goodsDetailsData", list[position])
                    // The detail fragment is posted on RxBus as a StartBrotherEvent and is not
                    // started directly from here.
                    RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
                }
            })
        } else {
            // Later deliveries don't hand the new list to the adapter; they only ask
            // loadMoreAdapter to redraw.
            loadMoreAdapter?.notifyDataSetChanged()
        }

    }

    class SpacingItemDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Only the bottom offset is set, from a 0 dp value, so items get no extra gap.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }


    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as PartyGoodsViewModel?)?.getRankingListData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(entity: MultiPageEntity<GoodsByCategoryEntity>) {
                // The refresh spinner is stopped only when the data holds a network result, but
                // handleMultiPageData runs on every delivery.
                if (hasNetworkResult((viewModel as PartyGoodsViewModel?)?.getRankingListData())) {
                    pr_all_kinds_layout.finishRefresh()
                }
                handleMultiPageData(entity)
            }
        })

        // A generic success value hides the activity's loading dialog and redraws the list.
        observeData((viewModel as PartyGoodsViewModel?)?.objectValue, object : ValueListener<Any> {
            override fun accept(t: Any) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })

        // On an error message the refresh is stopped, the load-more footer is switched to its
        // failed state, and the text is shown as a toast.
        observeData((viewModel as PartyGoodsViewModel?)?.stringValue, object : ValueListener<String> {
            override fun accept(t: String) {
                mActivity.dismissLoading()
                pr_all_kinds_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, t)
            }
        })

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun createViewModel(): PartyGoodsViewModel {
        // Each list page creates its own PartyGoodsViewModel from mContext, so pages don't share
        // loaded data.
        return PartyGoodsViewModel(mContext)
    }

}
