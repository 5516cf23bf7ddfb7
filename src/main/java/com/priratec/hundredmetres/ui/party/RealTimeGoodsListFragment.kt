/*
 * Shows one category's paged goods list inside a pull-to-refresh layout, loading pages through
 * PartyGoodsViewModel with the goods type and category id read from the fragment arguments. A
 * refresh calls resetPaging, and loadNextPage asks for the following page; both pass the base
 * class's currentPage to loadRankingList. Ranking results arrive through an observer registered in
 * onViewModelCreated and go to handleMultiPageData. onListLoaded builds the adapter chain once and
 * afterwards only redraws it. String values from the view model end the refresh with a failed
 * footer and a toast, and tapping a row posts an event that opens the goods details screen.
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
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.FlashSaleAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment

class RealTimeGoodsListFragment : BaseListFragment<PartyGoodsViewModel, GoodsByCategoryEntity, FlashSaleAdapter>() {

    override fun getLayoutId(): Int {

        return R.layout.fragment_all_kinds_of_list
    }

    private var goodsType = 0
    private var categoryId = 0


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts a refresh as soon as the fragment is first lazily initialized, so the list begins
        // loading without the user pulling down.
        requireView().findViewById<PullRefreshLayout>(R.id.pr_all_kinds_layout).autoRefresh()
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // params holds the adapter once it is built, so it is null only on the first delivery;
        // that call builds the chain FlashSaleAdapter, then EmptyStateAdapter, then the load-more
        // adapter from createLoadMoreAdapter, and attaches the outermost one.
        if (params == null) {
            params = FlashSaleAdapter(activity!!, list, R.layout.item_goods_by_category_list)
            requireView().findViewById<RecyclerView>(R.id.rv_all_kinds_list).layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.rv_all_kinds_list).addItemDecoration(ItemSpacingDecoration())
            // wraps the list adapter and shows a placeholder while the list is empty
            val emptyStateAdapter = object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyStateAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // loadMoreAdapter is the adapter actually set on the RecyclerView, so later redraws
            // and the failed footer go through it rather than through params.
            loadMoreAdapter = createLoadMoreAdapter(emptyStateAdapter)
            requireView().findViewById<RecyclerView>(R.id.rv_all_kinds_list).adapter = loadMoreAdapter

            // The click listener keeps the list passed on this first call and indexes it by row
            // position, so taps only match the rows while that same list instance is the one being
            // shown.
            if (params != null) {
                (params as FlashSaleAdapter).setOnItemClickListener(GoodsItemClickListener(list))
            }
        } else {

            // Later deliveries do not hand list to any adapter; they only tell the outermost
            // wrapper to redraw.
            loadMoreAdapter?.notifyDataSetChanged()
        }

    }

    override fun initView(savedInstanceState: Bundle?) {

        // Both keys give 0 when absent; RealTimeListFragment supplies cid per category and sets
        // type to 1.
        goodsType = arguments!!.getInt("type")
        categoryId = arguments!!.getInt("cid")
        requireView().findViewById<PullRefreshLayout>(R.id.pr_all_kinds_layout).setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Pulling down reloads through resetPaging rather than appending another page.
                resetPaging()
            }
        })
    }

    /**
     * Lets the base class reset its paging state first, then requests whatever page currentPage
     * holds for this type and category.
     */
    override fun resetPaging() {
        super.resetPaging()
        (viewModel as PartyGoodsViewModel?)?.loadRankingList(goodsType, categoryId, currentPage)

    }

    /**
     * Makes the same request as resetPaging, after the base class's loadNextPage has run, so
     * currentPage carries whatever value it set.
     */
    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as PartyGoodsViewModel?)?.loadRankingList(goodsType, categoryId, currentPage)
    }

    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    companion object {

        /**
         * Used by RealTimeListFragment; args should carry the int keys type and cid that initView
         * reads.
         */
        fun newInstance(args: Bundle): RealTimeGoodsListFragment {
            val fragment = RealTimeGoodsListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun createViewModel(): PartyGoodsViewModel {
        return PartyGoodsViewModel(mContext)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as PartyGoodsViewModel?)?.getRankingListData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(data: MultiPageEntity<GoodsByCategoryEntity>?) {

                // The refresh spinner stops here only when hasNetworkResult reports a network
                // result, but handleMultiPageData still receives every value, including null.
                if (hasNetworkResult((viewModel as PartyGoodsViewModel?)?.getRankingListData())) {

                    requireView().findViewById<PullRefreshLayout>(R.id.pr_all_kinds_layout).finishRefresh()
                }
                handleMultiPageData(data)
            }
        })

        // A plain object value only dismisses the loading dialog and redraws the list.
        observeData(((viewModel as PartyGoodsViewModel?))?.objectValue, object : ValueListener<Any> {
            override fun accept(data: Any?) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        // A string value is treated as a failure message: it dismisses the loading dialog, stops
        // the refresh, switches the load-more footer to its failed state and shows the text as a
        // toast.
        observeData(((viewModel as PartyGoodsViewModel?))?.stringValue, object : ValueListener<String> {
            override fun accept(data: String?) {
                mActivity.dismissLoading()
                requireView().findViewById<PullRefreshLayout>(R.id.pr_all_kinds_layout).finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, data)
            }
        })
    }

    class GoodsItemClickListener(private val list: ArrayList<GoodsByCategoryEntity>) : ClickListeners.OnItemClickListener {
        /**
         * position indexes the list captured in the constructor, so a position outside it throws
         * IndexOutOfBoundsException.
         */
        override fun onItemClick(v: View, position: Int) {
            val bundle = Bundle()
            // ShoppingDetailsFragment receives the fixed flags status 1 and type 1, the row's ids
            // and names, and the whole Parcelable entity.
            bundle.putInt("status", 1)
            bundle.putInt("type", 1)
            bundle.putString("good_id", list[position].goods_id)
            bundle.putString("good_image", list[position].goods_img)
            bundle.putString("cid", list[position].cid)
            bundle.putString("category_name", list[position].category_name)
            bundle.putParcelable("goodsDetailsData", list[position])
            // Navigation goes through an RxBus StartBrotherEvent instead of a direct fragment
            // transaction, so whichever subscriber handles that event starts the details screen.
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
        }
    }
}
