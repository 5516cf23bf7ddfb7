/*
 * Lists coupons requested with status 1 and a kind taken from the arguments, and acts on a tapped
 * coupon according to the order amount it was opened with. newInstance stores the arguments, and
 * initView reads them before the first request, which is sent when the enter animation ends. Pages
 * come back from CouponListPresenter through the observers and reach onListLoaded, which builds
 * the adapter chain and the click handling once. A text view opens CouponVoidFragment, and a
 * coupon picked for an order is passed back with setFragmentResult.
 */
package com.priratec.hundredmetres.ui.coupon

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R as ViewIds
import com.priratec.hundredmetres.adapter.CouponClickAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.CouponListEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.ui.order.OrderCreateFragment

/**
 * 我的卡券
 *
 */

class MyCouponFragment : BaseListFragment<BasePresenter, CouponListEntity, CouponClickAdapter>(), View.OnClickListener {
    /**
     * Stays 1 only when the fragment has no arguments at all, because initView overwrites it
     * otherwise.
     */
    private var kind: Int = 1
    /**
     * An amount of 0.0 means the list was not opened to pick a coupon for an order, and taps then
     * lead to order creation instead.
     */
    private var orderMoney = 0.0

    protected override fun getLayoutId(): Int
        = R.layout.fragment_my_coupon

    override fun createViewModel(): BasePresenter {
        return createPresenter()
    }

    /**
     * This fragment is registered as the listener of tv_invalid_coupon in initView; tapping it
     * pushes CouponVoidFragment.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tv_invalid_coupon -> start(CouponVoidFragment())
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        resetPaging()
    }

    override fun onListLoaded(list: ArrayList<CouponListEntity>) {
        // On the first load only, this builds the coupon adapter, the empty-state wrapper, the
        // load-more wrapper and the click listener; on later loads the outer wrapper just redraws.
        if (params == null) {
            params = CouponClickAdapter(context, list, R.layout.list_item_coupon)

            requireView().findViewById<RecyclerView>(ViewIds.id.rv_coupon_list).layoutManager = LinearLayoutManager(context)

            val emptyStateAdapter = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<RecyclerView.ViewHolder>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvTitle.text = "暂无卡券~"
                }
            }
            emptyStateAdapter.setEmptyView(R.layout.view_loading_data_empty)

            loadMoreAdapter = createLoadMoreAdapter(emptyStateAdapter)

            requireView().findViewById<RecyclerView>(ViewIds.id.rv_coupon_list).adapter = loadMoreAdapter

            (params as CouponClickAdapter?)?.setListener(object : CouponClickAdapter.CouponClickListener {
                override fun onCouponClick(item: CouponListEntity) {
                    // Three cases: without an order amount, OrderCreateFragment opens with
                    // create_type 2; otherwise the coupon is returned only if the order reaches
                    // its threshold, and a toast shows the threshold if it does not.
                    if (orderMoney == 0.0) {
                        val args = Bundle()
                        args.putInt("create_type", 2)
                        start(OrderCreateFragment.newInstance(args))
                    } else if (orderMoney >= item.satisfy_money) {
                        val bundle = Bundle()
                        bundle.putParcelable("select_coupon", item)

                        // The chosen coupon goes back under the key "select_coupon" with result
                        // code -1, and then this fragment closes.
                        setFragmentResult(-1, bundle)
                        pop()
                    } else {
                        ToastUtils.show(context, "优惠券满" + item.satisfy_money + "元可用")
                    }
                }
            })
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        requireView().findViewById<AppTitleBar>(ViewIds.id.title_bar)
                .setLeftLayoutClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        pop()
                    }
                })


        // Bundle.getDouble gives 0.0 for a missing key, so an absent order_money also selects the
        // no-order case.
        orderMoney = arguments?.getDouble("order_money") ?: 0.0
        // Bundle.getInt gives 0 for a missing key, so if arguments exist but have no "kind", kind
        // becomes 0 rather than keeping 1.
        kind = arguments?.getInt("kind") ?: kind


        requireView().findViewById<TextView>(ViewIds.id.tv_invalid_coupon).setOnClickListener(this)
    }

    /**
     * As in CouponVoidFragment, currentPage is read after the base call, and the request always
     * uses status 1.
     */
    override fun resetPaging() {
        super.resetPaging()
        (viewModel as CouponListPresenter?)?.requestCouponList(1, kind, currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as CouponListPresenter?)?.requestCouponList(1, kind, currentPage)
    }

    protected fun createPresenter(): CouponListPresenter {
        return CouponListPresenter(context)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(
                (viewModel as CouponListPresenter?)?.getCouponListLiveData(),
                ValueListener<MultiPageEntity<CouponListEntity>> { data ->
                    handleMultiPageData(data)
                })

        // Unlike CouponVoidFragment, a failure also stops the page's refresh indicator.
        observeData(
                (viewModel as CouponListPresenter?)?.stringValue,
                ValueListener<String> { data ->
                    requireView().findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                    showFailedFooter(loadMoreAdapter)
                    ToastUtils.show(context, data)
                })
    }

    companion object {

        /**
         * Use this to pass order_money and kind, which initView reads from the arguments.
         */
        fun newInstance(args: Bundle): MyCouponFragment {
            val fragment = MyCouponFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
