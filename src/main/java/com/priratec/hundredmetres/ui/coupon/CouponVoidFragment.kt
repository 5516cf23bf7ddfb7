/*
 * Shows a paged list of coupons requested with status 2 and a fixed kind of 0, with a back button
 * in the title bar. The first page is requested once the enter animation ends, and later pages are
 * requested through loadNextPage. CouponListPresenter runs each request, and pages come back
 * through the observers registered in onViewModelCreated, which pass them to handleMultiPageData.
 * onListLoaded builds the adapter chain on its first call and only redraws it after that.
 */
package com.priratec.hundredmetres.ui.coupon

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R as ViewIds
import com.priratec.hundredmetres.adapter.CouponAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.CouponListEntity
import com.priratec.hundredmetres.model.MultiPageEntity

/**
 * 不可用的优惠卷
 *
 */

class CouponVoidFragment : BaseListFragment<BasePresenter, CouponListEntity, CouponAdapter>() {
    /**
     * Nothing shown here assigns this field, so every request uses kind 0.
     */
    private var kind: Int = 0

    protected override fun getLayoutId(): Int
        = R.layout.fragment_coupon_void

    override fun createViewModel(): BasePresenter {
        return createPresenter()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * The first request waits until the enter transition has finished.
     */
    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)

        resetPaging()
    }

    override fun onListLoaded(list: ArrayList<CouponListEntity>) {
        // The adapter field is still null only on the first load, so the wrapper chain is built
        // once: the coupon adapter is wrapped in an empty-state adapter, which is wrapped in the
        // load-more adapter set on the RecyclerView.
        if (params == null) {
            params = CouponAdapter(context, list, R.layout.list_item_no_coupon)

            requireView().findViewById<RecyclerView>(ViewIds.id.rv_coupon_list).layoutManager = LinearLayoutManager(context)

            // When the list has no items, the empty-state wrapper shows view_loading_data_empty
            // and sets its own title text on that view.
            val adapter = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<RecyclerView.ViewHolder>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvTitle.text = "暂无卡券~"
                }
            }
            adapter.setEmptyView(R.layout.view_loading_data_empty)

            loadMoreAdapter = createLoadMoreAdapter(adapter)

            requireView().findViewById<RecyclerView>(ViewIds.id.rv_coupon_list).adapter = loadMoreAdapter
        } else {
            // Later loads pass no new list to the adapter; they only ask the outer wrapper to
            // redraw.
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

    }

    /**
     * currentPage is read after the base call, so the request uses whatever page number the base
     * class sets.
     */
    override fun resetPaging() {
        super.resetPaging()
        (viewModel as CouponListPresenter?)?.requestCouponList(2, kind, currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        (viewModel as CouponListPresenter?)?.requestCouponList(2, kind, currentPage)
    }

    /**
     * The presenter created here is the viewModel that resetPaging, loadNextPage and the observers
     * cast back to CouponListPresenter; if viewModel is null, those safe calls do nothing.
     */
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

        // On an error, the load-more footer switches to its failed state and the message is shown
        // as a toast.
        observeData(
                (viewModel as CouponListPresenter?)?.stringValue,
                ValueListener<String> { data ->
                    showFailedFooter(loadMoreAdapter)
                    ToastUtils.show(context, data)
                })
    }
}
