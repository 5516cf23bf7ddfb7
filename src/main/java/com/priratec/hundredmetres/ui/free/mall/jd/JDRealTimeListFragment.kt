/*
 * Shows one paged list of JD goods whose source is chosen by the "type" argument: 1 for the
 * real-time ranking, 2 for brand discounts, and any other value for the 9.9 free-shipping list.
 * Paging calls from BaseListFragment are routed to the matching JDRealTimeListPresenter fetch
 * method, and results come back through the three values observed in onViewModelCreated. The
 * adapter chain is built once, on the first loaded list, and later loads only refresh it. Tapping
 * an item posts an event carrying a ShoppingDetailsFragment built for that item.
 */
package com.priratec.hundredmetres.ui.free.mall.jd

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.GoodsCouponAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.free.mall.ShoppingDetailsFragment
import kotlinx.android.synthetic.main.fragment_jd_real_time_list.*

class JDRealTimeListFragment : BaseListFragment<BasePresenter, GoodsByCategoryEntity, GoodsCouponAdapter>() {
    /**
     * type :1 表示实时榜单  2 表示大牌折扣
     */
    private var listType = 0

    companion object {
        /**
         * The args should hold an Int under "type", which initView reads; without it getInt yields
         * 0, so the fragment falls back to the free-shipping list and title.
         */
        fun newInstance(args: Bundle): JDRealTimeListFragment {
            val fragment = JDRealTimeListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(bundle: Bundle?) {
        super.onLazyInitView(bundle)
        // The first request is started through the pull layout's refresh once the fragment is
        // lazily shown, not from initView.
        pr_jd_real_layout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_jd_real_time_list
    }

    override fun onListLoaded(list: ArrayList<GoodsByCategoryEntity>) {
        // params is null only until the first list arrives, so the adapters, layout manager,
        // decoration and click listener are set up exactly once; later pages reuse them.
        if (params == null) {
            params = GoodsCouponAdapter(activity, list as ArrayList<GoodsByCategoryEntity>, R.layout.item_goods_by_category_list)
            rv_real_time_list.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false) as RecyclerView.LayoutManager?
            rv_real_time_list.addItemDecoration(JDRealTimeListFragment.ItemSpaceDecoration())
            // Wrapping order matters: the goods adapter sits inside the empty-state adapter, which
            // sits inside the load-more adapter, so the empty view and the footer both wrap the
            // real rows.
            val emptyStateAdapter = object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val textView = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    textView.text = "暂无数据"
                }
            }
            emptyStateAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // loadMoreAdapter is the outermost adapter, so it is the one attached to the
            // RecyclerView and the one notified after later loads and errors.
            loadMoreAdapter = createLoadMoreAdapter(emptyStateAdapter)

            rv_real_time_list.adapter = loadMoreAdapter
            (params as GoodsCouponAdapter?)?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(v: View?, position: Int) {
                    val bundle = Bundle()
                    bundle.putInt("status", 1)
                    bundle.putInt("type", 2)
                    // position indexes into the list captured on the first call, so the tapped row
                    // must still match that list's contents.
                    bundle.putString("good_id", list!![position].goods_id)
                    bundle.putString("cid", list!![position].cid)
                    bundle.putString("good_image", list[position].goods_img)
                    bundle.putString("category_name", list[position].category_name)
                    bundle.putParcelable("goodsDetailsData", list[position])
                    // Only the brand-discount list adds brandDiscountType; the real-time and
                    // free-shipping lists send the same keys without it.
                    if (listType == 2) {
                        bundle.putInt("brandDiscountType", 1)
                    }
                    RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(bundle)))
                }
            })
        } else {
            // The list itself is not replaced here; only the outer adapter is told to redraw.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(bundle: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                pop()
            }
        })
        // Read after the title-bar listener but before the title is chosen and before any fetch,
        // since resetPaging and loadNextPage both branch on listType.
        listType = arguments.getInt("type")
        pr_jd_real_layout.setPullRefreshListener(object :OnPullRefreshListener(){
            override fun onRefresh() {
                super.onRefresh()
                // A manual pull resets to the first page and refetches from the list chosen by
                // listType.
                resetPaging()
            }
        })


        // Title follows the same three-way split as the fetch calls, e.g. type 2 shows "大牌折扣" and
        // type 0 shows "9.9包邮".
        title_bar.setTitle(
            if (listType == 1) {
                "实时榜单"
            } else if (listType == 2) {
                "大牌折扣"
            } else {
                "9.9包邮"
            })

    }

    override fun resetPaging() {
        // The base reset runs first so currentPage already holds the reset page number when it is
        // passed to the presenter.
        super.resetPaging()
        if (listType == 1) {
            (viewModel as JDRealTimeListPresenter?)?.fetchRealTimeGoods(currentPage)
        } else if (listType == 2) {
            (viewModel as JDRealTimeListPresenter?)?.fetchBrandDiscountGoods(currentPage)
        } else {
            (viewModel as JDRealTimeListPresenter?)?.fetchFreeShippingGoods(currentPage)
        }
    }

    override fun loadNextPage() {
        // Same ordering as resetPaging: the base class advances currentPage before the next page
        // is fetched.
        super.loadNextPage()
        if (listType == 1) {
            (viewModel as JDRealTimeListPresenter?)?.fetchRealTimeGoods(currentPage)
        } else if (listType == 2) {
            (viewModel as JDRealTimeListPresenter?)?.fetchBrandDiscountGoods(currentPage)
        } else {
            (viewModel as JDRealTimeListPresenter?)?.fetchFreeShippingGoods(currentPage)
        }
    }


    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // These casts rely on createViewModel returning a JDRealTimeListPresenter; with any other
        // presenter they yield null and nothing is observed or fetched.
        var presenter = viewModel as JDRealTimeListPresenter?
        observeData(presenter?.goodsLiveData, object : ValueListener<MultiPageEntity<GoodsByCategoryEntity>> {
            override fun accept(value: MultiPageEntity<GoodsByCategoryEntity>?) {
                // The refresh indicator is stopped here only when hasNetworkResult is true.
                // handleMultiPageData runs in either case.
                if (hasNetworkResult((viewModel as JDRealTimeListPresenter?)?.goodsLiveData))
                    pr_jd_real_layout.finishRefresh()
                handleMultiPageData(value)
            }
        })
        // objectValue and stringValue come from BasePresenter; here they only close the loading
        // dialog and redraw, or report an error.
        observeData(presenter?.objectValue, object : ValueListener<Any?> {
            override fun accept(value: Any?) {
                mActivity.dismissLoading()
                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        // On a failed request the refresh spinner stops, the load-more footer switches to its
        // failed state and the message is toasted.
        observeData(presenter?.stringValue, object : ValueListener<String?> {
            override fun accept(value: String?) {
                mActivity.dismissLoading()
                pr_jd_real_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, value)
            }
        })
    }

    override fun createViewModel(): BasePresenter {
        return newPresenter()
    }

    protected fun newPresenter(): JDRealTimeListPresenter {
        return JDRealTimeListPresenter(mContext)
    }

    class ItemSpaceDecoration : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Bottom offset is 0 dp, so rows are laid out with no extra gap.
            outRect.bottom = DensityUtil.dp2px(0)
        }

    }
}
