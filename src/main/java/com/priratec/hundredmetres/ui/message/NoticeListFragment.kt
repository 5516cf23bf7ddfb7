/*
 * Shows the paged notice list with pull-to-refresh and load-more, with no type argument. The
 * layout refreshes after the enter animation. The pull listener calls resetPaging, and both
 * resetPaging and loadNextPage ask the presenter for currentPage. Results observed in
 * onViewModelCreated go through handleMultiPageData into onListLoaded, which wraps
 * NoticeListAdapter in an empty-state adapter and a load-more adapter once and only notifies
 * afterwards. Error strings end the refresh, mark the footer failed and show a toast.
 */
package com.priratec.hundredmetres.ui.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.NoticeListAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.NoticeListEntity
import com.priratec.hundredmetres.widget.DividerDecoration
import kotlinx.android.synthetic.main.fragment_notice_list.*

class NoticeListFragment : BaseListFragment<BasePresenter, NoticeListEntity, NoticeListAdapter>() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        pr_layout.autoRefresh()
    }

    override fun getLayoutId(): Int = R.layout.fragment_notice_list

    override fun onListLoaded(list: ArrayList<NoticeListEntity>) {
        // params holds the inner NoticeListAdapter; while it is null the RecyclerView is
        // configured and wrapped, so the divider and adapters are set up once and later loads only
        // notify the outermost adapter.
        if (params == null) {
            params = NoticeListAdapter(mContext, list, R.layout.list_item_notice)
            rv_notice_list.layoutManager = LinearLayoutManager(mContext)
            rv_notice_list.addItemDecoration(DividerDecoration(mContext, 0, 1, mContext.resources.getColor(R.color.line_color)))
            // Shows an empty-state view while the list has no items
            val emptyAdapter = object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无公告"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // The load-more adapter wraps the empty-state adapter and is kept in loadMoreAdapter
            // for later notifications and for the failed footer.
            loadMoreAdapter = createLoadMoreAdapter(emptyAdapter)
            rv_notice_list.adapter = loadMoreAdapter
        } else {
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })
        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A pull restarts paging instead of loading the next page.
                resetPaging()
            }
        })
    }

    override fun resetPaging() {
        // super runs first, so the request carries currentPage after the reset.
        super.resetPaging()
        (viewModel as MessagePresenter?)?.loadNoticeList(currentPage)
    }

    override fun loadNextPage() {
        // Paging state is updated by super before currentPage is read for the next request.
        super.loadNextPage()
        (viewModel as MessagePresenter?)?.loadNoticeList(currentPage)
    }

    override fun createViewModel(): BasePresenter {
        return newPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as MessagePresenter?)?.getNoticeListData(), object : ValueListener<MultiPageEntity<NoticeListEntity>> {
            override fun accept(data: MultiPageEntity<NoticeListEntity>) {
                // Only a result that hasNetworkResult accepts stops the refresh indicator, while
                // handleMultiPageData still runs for every value.
                if (hasNetworkResult((viewModel as MessagePresenter?)?.getNoticeListData())) {
                    pr_layout.finishRefresh()
                }
                handleMultiPageData(data)
            }
        })
        observeData((viewModel as MessagePresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(data: String) {
                // A failure stops the refresh, sets the load-more footer to failed and shows the
                // error text.
                pr_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, data)
            }
        })
    }

    // The request and observer code cast the view model to this presenter type, and the safe calls
    // skip the work when the view model is null.
    protected fun newPresenter(): MessagePresenter = MessagePresenter(mContext)
}
