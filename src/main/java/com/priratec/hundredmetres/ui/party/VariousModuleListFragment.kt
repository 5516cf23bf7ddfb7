/*
 * Shows one category's goods as a paged, pull-to-refresh list. resetPaging and loadNextPage send
 * page requests to the view model with the list type and category id read from the arguments.
 * Results come back through the observers registered in onViewModelCreated and go to the base
 * class. onListLoaded builds the adapter chain once, nesting the item adapter inside an
 * empty-state wrapper inside a load-more adapter, and afterwards only refreshes it; a null params
 * means the chain is not built yet. Tapping an item posts a bus event that opens its details
 * screen.
 */
package com.priratec.hundredmetres.ui.party

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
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
import kotlinx.android.synthetic.main.fragment_various_module_list.*

class VariousModuleListFragment : BaseListFragment<PartyGoodsViewModel, GoodsByCategoryEntity, GoodsCouponAdapter>() {

    // Sent with every page request. initView overwrites both from the "cid" and "type" arguments,
    // and Bundle.getInt yields 0 for a missing key, so the default of 1 does not survive a missing
    // "type".
    private var categoryId: Int = 0
    private var listType: Int = 1

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Clearing params makes the next onListLoaded rebuild the adapter chain instead of only
        // notifying it.
        params = null
        // Starts a refresh; the listener installed in initView answers a refresh by resetting
        // paging, which requests the first page.
        pr_various_layout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_various_module_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Throws if the fragment has no arguments; newInstance is the path that supplies them.
        categoryId = arguments!!.getInt("cid")
        listType = arguments!!.getInt("type")

        pr_various_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    override fun onViewModelCreated() {
        super<BaseListFragment>.onViewModelCreated()
        // The spinner is stopped only when the page came from the network; the page goes to the
        // base class either way.
        observeData((viewModel as PartyGoodsViewModel?)?.getGoodsByCategoryData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(value: MultiPageEntity<GoodsByCategoryEntity>) {
                if (hasNetworkResult((viewModel as PartyGoodsViewModel?)?.getGoodsByCategoryData())) {
                    pr_various_layout.finishRefresh()
                }
                handleMultiPageData(value)
            }
        })
        // Signal carrying no list data: hides the loading dialog and redraws whatever the adapters
        // hold.
        observeData((viewModel as PartyGoodsViewModel?)?.objectValue, object : ValueListener<Any> {
            override fun accept(value: Any) {
                mActivity.dismissLoading()
                if (loadMoreAdapter != null) {
                    loadMoreAdapter!!.notifyDataSetChanged()
                }
            }
        })
        // Error path: stops the refresh, switches the load-more footer to its failed state and
        // shows the message as a toast.
        observeData((viewModel as PartyGoodsViewModel?)?.stringValue, object : ValueListener<String> {
            override fun accept(value: String) {
                mActivity.dismissLoading()
                pr_various_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, value)
            }
        })
    }

    override fun createViewModel(): PartyGoodsViewModel {
        return PartyGoodsViewModel(mContext)
    }

    override fun resetPaging() {
        // The super call runs first so the request reads currentPage as the base class has set it.
        super.resetPaging()
        (viewModel as PartyGoodsViewModel?)?.searchGoodsByCategory(listType, categoryId, currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as PartyGoodsViewModel?)?.searchGoodsByCategory(listType, categoryId, currentPage)
    }




    override fun onListLoaded(dataList: ArrayList<GoodsByCategoryEntity>) {
        // First load after params was cleared; the list passed now is the one the item adapter and
        // click listener keep.
        if (params == null) {
            params =
                GoodsCouponAdapter(activity as Context, dataList, R.layout.item_various_module_list)
            rv_various_module_list.setLayoutManager(LinearLayoutManager(mContext))
            rv_various_module_list.addItemDecoration(ItemSpaceDecoration())
            val emptyAdapter = object :
                EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>) {

                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // 加载更多Adapter
            loadMoreAdapter = createLoadMoreAdapter(emptyAdapter)

            rv_various_module_list.setAdapter(loadMoreAdapter)
            (params as GoodsCouponAdapter?)?.setOnItemClickListener(GoodsItemClickListener(dataList))
        } else {
            // Later loads only redraw, so new items must already be in the list instance the
            // adapters were built with.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    internal class ItemSpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State?
        ) {
            // Bottom gap of 0 dp, converted to pixels, below each row.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    internal class GoodsItemClickListener(private val list: ArrayList<GoodsByCategoryEntity>) :
        ClickListeners.OnItemClickListener {
        /**
         * Copies the tapped item's id, image, category fields and the entity itself into arguments
         * and posts them on the bus so another component opens the details fragment; position
         * indexes straight into the list.
         */
        override fun onItemClick(v: View?, position: Int) {
            val bundle = Bundle()
            bundle.putInt("status", 1)
            bundle.putInt("type", 1)
            bundle.putString("good_id", list[position].goods_id)
            bundle.putString("good_image", list[position].goods_img)
            bundle.putString("cid", list[position].cid)
            bundle.putString("category_name", list[position].category_name)
            bundle.putParcelable("goodsDetailsData", list[position])
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle) as BaseFragment))
        }
    }

    companion object {

        fun newInstance(args: Bundle): VariousModuleListFragment {
            val fragment = VariousModuleListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
