/*
 * Shows the full wallet bill history as a paged list with date group headers, pull-to-refresh and
 * load-more. A refresh or the first automatic refresh calls resetPaging, and scrolling calls
 * loadNextPage; both ask WalletViewModel for the bill list at currentPage. Bill data arrives
 * through an observer, which stops the refresh indicator and hands the page to
 * handleMultiPageData. Error strings from the view model stop the refresh, show a failed load-more
 * footer and a toast. The adapter chain and decorations are built on the first onListLoaded call;
 * later calls only notify it.
 */
package com.priratec.hundredmetres.ui.wallet

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.WalletBillAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.formatDate
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.WalletBillEntity
import com.priratec.hundredmetres.parseDate
import com.priratec.hundredmetres.widget.DividerDecoration
import com.priratec.hundredmetres.widget.GroupHeaderDecoration
import kotlinx.android.synthetic.main.fragment_wallet_bill.*

/**
 * 钱包账单明细界面
 */
class WalletBillFragment : BaseListFragment<BasePresenter, WalletBillEntity, WalletBillAdapter>() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_wallet_bill
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }
        // A pull gesture restarts paging from the base class's reset state rather than appending a
        // page.
        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 数据未加载时没有任何分隔线
        if (rv_bill_list.adapter != null) {
            // The adapter is set in the same block that adds the decorations, so a non-null
            // adapter means index 0 exists; without this check getItemDecorationAt would fail on
            // an empty decoration list.
            val itemDecoration = rv_bill_list.getItemDecorationAt(0)
            if (itemDecoration is GroupHeaderDecoration) {
                itemDecoration.clearCache()
            }
        }
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The first load is requested only after the entry animation ends, by putting the
        // pull-refresh layout into its refreshing state.
        pr_layout.autoRefresh()
    }

    override fun resetPaging() {
        // super runs first so currentPage already holds the value the base class set before it is
        // sent to the view model.
        super.resetPaging()
        (viewModel as WalletViewModel?)?.loadWalletBillList(1, currentPage)
    }

    override fun loadNextPage() {
        // Same request as resetPaging; the base class is expected to have moved currentPage on
        // before it is read here.
        super.loadNextPage()
        (viewModel as WalletViewModel?)?.loadWalletBillList(1, currentPage)

    }

    // 填充数据
    override fun onListLoaded(list: ArrayList<WalletBillEntity>) {
        // params being null marks the first delivery, when the adapter chain is built. The
        // wrapping order is: WalletBillAdapter, then EmptyStateAdapter, then the load-more
        // adapter, which is the one attached to the RecyclerView.
        val ls = list as ArrayList<WalletBillEntity>
        if (params == null) {
            params = WalletBillAdapter(context, ls, R.layout.list_item_wallet_bill)
            // 布局管理器,分隔线和数据适配器
            rv_bill_list.layoutManager = LinearLayoutManager(context)
            // 分隔线
            rv_bill_list.addItemDecoration(DividerDecoration(context
                    , LinearLayoutManager.HORIZONTAL
                    , 1
                    , context.resources.getColor(R.color.line_color)))
            rv_bill_list.addItemDecoration(object : GroupHeaderDecoration() {
                override fun getHeaderText(position: Int): String? {
                    // Positions outside the list get no header text; for example, with 10 items,
                    // positions -1 and 10 both return null.
                    return if (position < 0 || position >= items.size) null else {
                        parseDate((items[position] as WalletBillEntity).create_at)?.formatDate()
                    }
                }
            }.apply {
                setHeaderHeight(DensityUtil.scaleHeight(64))
                setHeaderBgColor(resources.getColor(R.color.common_bg_dark))
                setPaddingStart(DensityUtil.scaleWidth(20))
                setTextColor(resources.getColor(R.color.text_primary_color))
                setTextSize(DensityUtil.scaleSize(30))
            })
            // 设置empty
            val emptyAdapter = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvTitle: TextView = emptyView.findViewById(R.id.tv_empty_title)
                    tvTitle.text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(emptyAdapter)
            (params as WalletBillAdapter?)?.setHighlight(true)
            rv_bill_list.adapter = loadMoreAdapter
        } else {
            // Later pages land in the same backing list, so only the outermost adapter needs
            // notifying.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }


    override fun createViewModel(): BasePresenter? = createWalletViewModel()

    protected fun createWalletViewModel(): WalletViewModel? {
        return WalletViewModel(context)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as WalletViewModel?)?.getWalletBillData(), object : ValueListener<MultiPageEntity<WalletBillEntity>> {
            override fun accept(v: MultiPageEntity<WalletBillEntity>) {
                // The refresh indicator is stopped only when hasNetworkResult reports a result for
                // this data; the page is passed to handleMultiPageData in either case.
                if (hasNetworkResult((viewModel as WalletViewModel?)?.getWalletBillData())) {
                    pr_layout.finishRefresh()
                }
                handleMultiPageData(v)
            }
        })
        observeData((viewModel as WalletViewModel?)?.stringValue, object : ValueListener<String> {
            override fun accept(v: String) {
                // Error path: the refresh stops, the load-more footer switches to its failed
                // state, and the message is shown to the user.
                pr_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(context, v)
            }
        })
    }

}
