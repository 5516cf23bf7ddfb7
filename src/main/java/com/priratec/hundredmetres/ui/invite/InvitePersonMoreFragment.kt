/*
 * Shows the invitation records as a paged list with pull-to-refresh, load-more and an empty state.
 * The base list fragment obtains an InviteRecordPresenter through createViewModel. Pull-to-refresh
 * calls resetPaging, and both paging hooks pass currentPage to loadRecords. Records arrive through
 * the presenter's records holder and go to the base class's handleMultiPageData. onListLoaded
 * builds the adapter chain on its first call and afterwards only refreshes it, while errors from
 * stringValue stop the refresh, show a failed footer and a toast.
 */
package com.priratec.hundredmetres.ui.invite

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.InviteRecordAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.InviteRecordEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import kotlinx.android.synthetic.main.fragment_invite_person_more.*

class InvitePersonMoreFragment : BaseListFragment<BasePresenter, InviteRecordEntity, InviteRecordAdapter>() {
    // Casts the base class's viewModel. The cast holds because createViewModel supplies an
    // InviteRecordPresenter, and the result is null while no view model exists.
    private val presenter: InviteRecordPresenter?
        get() = viewModel as InviteRecordPresenter?

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun getLayoutId(): Int {
        return R.layout.fragment_invite_person_more
    }

    override fun initView(savedInstanceState: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)

        title_bar.setLeftLayoutClickListener {
            pop()
        }
        val pullRefresh = pr_layout
        // Every pull, manual or automatic, restarts paging, so the list reloads from the reset
        // page.
        pullRefresh.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        val pullRefresh = pr_layout
        // Starts the refresh once lazy init runs; the listener set in initView turns the refresh
        // into a resetPaging call.
        pullRefresh.autoRefresh()
    }

    override fun onListLoaded(list: ArrayList<InviteRecordEntity>) {
        // params serves as the flag for a built adapter: while it is null the chain does not
        // exist, so the construction below runs only on the first load.
        if (params == null) {
            params = InviteRecordAdapter(mContext, list, R.layout.item_invite_record2)
            setupLinearLayout(rv_invite_person_more_list, RecyclerView.VERTICAL)

            // InviteRecordAdapter sits inside EmptyStateAdapter, which sits inside the load-more
            // adapter. Only the outermost adapter is set on the RecyclerView, so every later
            // update notifies loadMoreAdapter.
            val empty = object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvTitle.text = "暂无记录"
                }
            }
            empty.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(empty)
            rv_invite_person_more_list.adapter = loadMoreAdapter
        } else {
            // Later loads reuse the existing chain and only ask it to redraw.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }


    override fun resetPaging() {
        // super runs first, so currentPage already holds the value the base class sets before the
        // request reads it; loadNextPage below keeps the same order.
        super.resetPaging()
        presenter?.loadRecords(currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        presenter?.loadRecords(currentPage)
    }

    override fun createViewModel(): BasePresenter? {
        return createPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        observeData(presenter?.getRecordsHolder(), object : ValueListener<MultiPageEntity<InviteRecordEntity>> {
            override fun accept(t: MultiPageEntity<InviteRecordEntity>?) {
                // The refresh indicator stops only when hasNetworkResult reports true for the
                // holder, but the data is handled either way.
                if (hasNetworkResult(presenter?.getRecordsHolder())) {
                    val pullRefresh = pr_layout
                    pullRefresh.finishRefresh()
                }
                handleMultiPageData(t)
            }
        })
        // Any object result from the presenter closes the loading dialog and redraws the list.
        observeData(presenter?.objectValue, object : ValueListener<Any> {
            override fun accept(t: Any?) {
                mActivity.dismissLoading()

                loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        // An error closes the loading dialog and ends the refresh. It also switches the load-more
        // footer to its failed state and shows the message as a toast.
        observeData(presenter?.stringValue, object : ValueListener<String?> {
            override fun accept(t: String?) {
                mActivity.dismissLoading()

                val pullRefresh = pr_layout
                pullRefresh.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, t)
            }
        })
    }


    protected fun createPresenter(): InviteRecordPresenter {
        return InviteRecordPresenter(mContext)
    }

    companion object {

        fun newInstance(): InvitePersonMoreFragment? {
            // An empty bundle is attached so that arguments is non-null on the new fragment.
            val bundle = Bundle()
            val localInstance = InvitePersonMoreFragment()
            localInstance.arguments = bundle
            return localInstance
        }
    }
}
