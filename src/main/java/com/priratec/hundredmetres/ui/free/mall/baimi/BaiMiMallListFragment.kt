/*
 * Shows a paged, pull-to-refresh list of goods for one category id taken from the fragment
 * arguments, on top of BaseListFragment. When the view first opens, autoRefresh fires the refresh
 * listener, which calls resetPaging and asks MallPresenter for the current page; loadNextPage
 * requests later pages the same way. Results come back through the presenter's LiveData, observed
 * in onViewModelCreated, and go to handleMultiPageData. The first onListLoaded builds the adapter
 * chain, and later calls only notify it. Tapping an item posts an event that carries a details
 * fragment.
 */
package com.priratec.hundredmetres.ui.free.mall.baimi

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
import com.priratec.hundredmetres.adapter.GoodsBadgeAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.MallPresenter
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_baimi_mall_list.*

class BaiMiMallListFragment : BaseListFragment<MallPresenter, GoodsByCategoryEntity, GoodsBadgeAdapter>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_baimi_mall_list
    }

    // Read from the arguments in initView and sent with every page request; it stays 0 until
    // initView runs.
    private var cid: Int = 0

    override fun onLazyInitView(bundle: Bundle?) {
        super.onLazyInitView(bundle)
        // Trigger the first load through the pull-to-refresh layout
        pr_baimi_mall_layout.autoRefresh()
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // params holds the goods adapter, and null marks the first load, so the adapter chain and
        // decoration are built only once.
        if (params == null) {
            params = GoodsBadgeAdapter(activity, list, R.layout.item_goods_by_category_baimi)
            rv_baimi_mall_list.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false)
            rv_baimi_mall_list.addItemDecoration(BottomSpaceDecoration())
            // Wraps the goods adapter so that an empty list shows the empty layout, with its title
            // set in onBindEmptyView.
            val emptyAdapter = object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val emptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    emptyTitle.text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // The load-more adapter is the outermost wrapper and the one given to the
            // RecyclerView, so later loads notify it rather than the inner adapters.
            loadMoreAdapter = createLoadMoreAdapter(emptyAdapter)
            rv_baimi_mall_list.adapter = loadMoreAdapter
            (params as GoodsBadgeAdapter?)?.setOnItemClickListener(GoodsClickListener(list))
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }


    override fun createViewModel(): MallPresenter
        {
            return MallPresenter(mContext)
        }

    private class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Sets a bottom offset of 0 dp, so as written this decoration adds no spacing.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    override fun initView(bundle: Bundle?) {
        // The !! throws if the fragment has no arguments, which newInstance supplies; getInt
        // returns 0 when "cid" is absent.
        cid = arguments!!.getInt("cid")
        pr_baimi_mall_layout
            .setPullRefreshListener(object : OnPullRefreshListener() {
                override fun onRefresh() {
                    super.onRefresh()
                    // A pull restarts paging through resetPaging, which also covers the first
                    // autoRefresh.
                    resetPaging()
                }
            })
    }

    override fun resetPaging() {
        // super runs first, so the request uses whatever currentPage the base class leaves.
        super.resetPaging()
        if (viewModel != null) {
            viewModel!!.loadBaiMiGoods(cid, currentPage)
        }
    }

    override fun loadNextPage() {
        // super runs first, so the request uses the page number the base class sets for the next
        // page.
        super.loadNextPage()
        if (viewModel != null) {
            viewModel!!.loadBaiMiGoods(cid, currentPage)
        }
    }


    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getBaiMiGoodsLiveData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(listMultiPageEntity: MultiPageEntity<GoodsByCategoryEntity>) {
                // The refresh indicator stops only when the LiveData holds a network result, but
                // the data is handed on either way.
                if (hasNetworkResult(viewModel?.getBaiMiGoodsLiveData())) {
                    pr_baimi_mall_layout.finishRefresh()
                }
                handleMultiPageData(listMultiPageEntity)
            }
        })

        // Any value here closes the loading dialog and redraws the list.
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(o: Any) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        // A string value is treated as a message: loading and refreshing stop, the footers are
        // updated and the text is shown as a toast.
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            override fun accept(s: String) {
                mActivity.dismissLoading()
                pr_baimi_mall_layout.finishRefresh()
                setupFooters(loadMoreAdapter)
                ToastUtils.show(mContext, s)
            }
        })
    }

    private class GoodsClickListener internal constructor(private val list: ArrayList<GoodsByCategoryEntity>) : ClickListeners.OnItemClickListener {

        /**
         * position indexes the stored list directly, so a position outside it throws.
         */
        override fun onItemClick(view: View, position: Int) {
            val arguments = Bundle()
            arguments.putInt("status", 1)
            arguments.putInt("type", list[position].type)
            arguments.putInt("kind", 2)
            arguments.putString("id", list[position].id)
            arguments.putString("good_id", list[position].goods_id)
            arguments.putString("cid", list[position].cid)
            arguments.putString("good_image", list[position].goods_img)
            arguments.putString("category_name", list[position].category_name)
            arguments.putParcelable("goodsDetailsData", list[position])
            // The details screen is not opened here; it is posted on RxBus inside a
            // StartBrotherEvent for a subscriber to start.
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(arguments)))
        }
    }

    companion object {

        /**
         * Attaches args to a new fragment; they should include "cid", which initView reads.
         */
        fun newInstance(args: Bundle): BaiMiMallListFragment {
            val fragment = BaiMiMallListFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
