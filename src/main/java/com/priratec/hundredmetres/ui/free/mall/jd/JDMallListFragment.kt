/*
 * Shows a pull-to-refresh, paged list of goods for one category, taking the category id from the
 * fragment arguments. Refreshes and next-page requests both ask MallPresenter for a page, using
 * categoryId and currentPage. Results come back through observed live data and go to
 * handleMultiPageData, which leads to onListLoaded. The first load builds the adapter chain; later
 * loads only refresh it. Tapping an item opens ShoppingDetailsFragment by posting an event on
 * RxBus.
 */
package com.priratec.hundredmetres.ui.free.mall.jd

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
import com.priratec.hundredmetres.adapter.GoodsByCategoryAdapter5
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.MallPresenter
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_jd_mall_list.*

class JDMallListFragment : BaseListFragment<BasePresenter, GoodsByCategoryEntity, GoodsByCategoryAdapter5>() {
    // Read from the "cid" argument in initView. Bundle.getInt gives 0 when the key is absent.
    private var categoryId: Int = 0

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts a refresh once, on the first lazy show, so the first page is requested without
        // user input.
        pr_jd_mall_layout.autoRefresh()
    }

    override fun getLayoutId() = R.layout.fragment_jd_mall_list

    // Always a MallPresenter, which is why the later casts of viewModel to MallPresenter hold.
    override fun createViewModel(): BasePresenter = createPresenter()

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // params holds the goods adapter. The first result builds it, and later results only
        // notify the wrapper, so the adapter keeps the list it was given on the first call.
        if (params == null) {
            params = GoodsByCategoryAdapter5(activity, list, R.layout.item_goods_by_category_jd)
            rv_jd_mall_list.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
            rv_jd_mall_list.addItemDecoration(BottomSpaceDecoration())
            // The goods adapter is wrapped twice: first in an EmptyStateAdapter that shows the
            // empty layout, then in the load-more adapter, which is the one set on the
            // RecyclerView.
            loadMoreAdapter = createLoadMoreAdapter(object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)

                    with(emptyView.findViewById<TextView>(R.id.tv_empty_title)) {
                        text = "暂无数据"
                    }
                }
            }.apply {
                setEmptyView(R.layout.view_loading_data_empty)
            })
            rv_jd_mall_list.adapter = loadMoreAdapter
            (params as GoodsByCategoryAdapter5?)?.setOnItemClickListener(GoodsItemClickListener(list))
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    private class BottomSpaceDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // The offset is converted from dp so it scales with screen density; with 0 dp, items
            // get no extra bottom gap.
            outRect.bottom = DensityUtil.dp2px(0)
        }
    }

    // The position is used as an index into the captured list, so it must match the adapter's item
    // order.
    private class GoodsItemClickListener(private val list: ArrayList<GoodsByCategoryEntity>) : ClickListeners.OnItemClickListener {
        override fun onItemClick(view: View?, position: Int) {
            val bundle = Bundle().apply {
                // These keys and values are what ShoppingDetailsFragment receives through
                // newInstance.
                putInt("status", 1)
                putInt("type", 2)
                putString("good_id", list[position].goods_id)
                putString("cid", list[position].cid)
                putString("good_image", list[position].goods_img)
                putString("category_name", list[position].category_name)
                putParcelable("goodsDetailsData", list[position])
            }
            // Navigation is posted as a StartBrotherEvent on RxBus rather than done through a
            // direct fragment transaction here.
            RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
        }
    }

    override fun initView(state: Bundle?) {
        // arguments must be non-null here, which newInstance ensures.
        categoryId = arguments.getInt("cid")
        pr_jd_mall_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    override fun resetPaging() {
        // Calls super first so the request sends whatever page number the base class sets.
        super.resetPaging()
        (viewModel as MallPresenter?)?.loadJdGoods(categoryId, currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as MallPresenter?)?.loadJdGoods(categoryId, currentPage)
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////// presenter层相关 //////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    protected fun createPresenter(): MallPresenter = MallPresenter(mContext)

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as MallPresenter?)?.getJdGoodsLiveData(), object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(data: MultiPageEntity<GoodsByCategoryEntity>) {
                // The refresh indicator is stopped only when hasNetworkResult reports a result for
                // this live data. The data is handled either way.
                if (hasNetworkResult((viewModel as MallPresenter?)?.getJdGoodsLiveData())) {
                    pr_jd_mall_layout.finishRefresh()
                }
                handleMultiPageData(data)
            }
        })
        observeData((viewModel as MallPresenter?)?.objectValue, object : ValueListener<Any> {
            override fun accept(value: Any) {
                // Any value on objectValue dismisses the loading dialog and redraws the list.
                mActivity.dismissLoading()

                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        observeData((viewModel as MallPresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(message: String) {
                mActivity.dismissLoading()
                pr_jd_mall_layout.finishRefresh()
                // On an error message, the refresh is ended, the load-more footer is shown as
                // failed, and the message is shown as a toast.
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, message)
            }
        })
    }

    companion object Factory {
        /**
         * The only construction path shown here. args should carry "cid".
         */
        fun newInstance(args: Bundle) = JDMallListFragment().apply {
            arguments = args
        }
    }
}
