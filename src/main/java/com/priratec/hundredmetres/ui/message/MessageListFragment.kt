/*
 * Shows one paged list of messages whose type comes from the "message_type" argument, with
 * pull-to-refresh and load-more. A pull refresh goes through resetPaging, and further pages go
 * through loadNextPage; both ask the presenter for messageType and currentPage. List data from the
 * presenter reaches the observer set up in onViewModelCreated and is passed to
 * handleMultiPageData, and onListLoaded then builds or refreshes the adapter chain. Error strings
 * from the presenter stop the refresh, show a failed footer and raise a toast.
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
import com.priratec.hundredmetres.adapter.MessageListAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MessageListEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.widget.DividerDecoration
import kotlinx.android.synthetic.main.fragment_message_list.*

class MessageListFragment : BaseListFragment<BasePresenter, MessageListEntity, MessageListAdapter>() {
    // Holds 1 until initView reads the argument; every list request sends it, and the adapter
    // receives it when first built.
    private var messageType = 1

    companion object {
        /**
         * The args should carry an Int under "message_type", because initView reads it through
         * arguments!!.
         */
        fun newInstance(args: Bundle): MessageListFragment {
            val fragment = MessageListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        // The refresh starts only once the enter animation has finished.
        pr_layout.autoRefresh()
    }

    override fun getLayoutId(): Int = R.layout.fragment_message_list

    override fun onListLoaded(list: ArrayList<MessageListEntity>) {
        // params holds the inner MessageListAdapter; while it is null the RecyclerView is set up
        // and the adapters are wrapped, so the divider is added once and later loads only notify
        // the outermost adapter.
        if (params == null) {
            params = MessageListAdapter(mContext, list, R.layout.list_item_message)
            rv_message_list.layoutManager = LinearLayoutManager(mContext)
            rv_message_list.addItemDecoration(DividerDecoration(mContext, 0, 1, mContext.resources.getColor(R.color.line_color)))
            // Shows an empty-state view while the list has no items
            val emptyAdapter = object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)
            // The chain is MessageListAdapter inside EmptyStateAdapter inside the load-more
            // adapter, and the outermost one is both set on the RecyclerView and notified on later
            // loads.
            loadMoreAdapter = createLoadMoreAdapter(emptyAdapter)
            (params as MessageListAdapter?)?.setMessageType(messageType)
            rv_message_list.adapter = loadMoreAdapter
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
        // A missing key gives getInt's default of 0, which picks the second title and is sent as
        // the type.
        messageType = arguments!!.getInt("message_type")
        // Type 1 gets the first title, and any other value gets the second.
        title_bar.setTitle(if (1 == messageType) "系统消息" else "订单消息")
        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A pull restarts paging rather than appending another page.
                resetPaging()
            }
        })
    }

    override fun resetPaging() {
        // The super call runs before the request, so the request sends currentPage as it stands
        // after the reset.
        super.resetPaging()
        (viewModel as MessagePresenter?)?.loadMessageList(messageType, currentPage)
    }

    override fun loadNextPage() {
        // Paging state is updated by super before currentPage is read for the request.
        super.loadNextPage()
        (viewModel as MessagePresenter?)?.loadMessageList(messageType, currentPage)
    }

    override fun createViewModel(): BasePresenter {
        return newPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as MessagePresenter?)?.getMessageListData(), object : ValueListener<MultiPageEntity<MessageListEntity>> {
            override fun accept(data: MultiPageEntity<MessageListEntity>) {
                // Only a result that hasNetworkResult accepts stops the refresh indicator, but
                // handleMultiPageData runs for every emitted value.
                if (hasNetworkResult((viewModel as MessagePresenter?)?.getMessageListData())) {
                    pr_layout.finishRefresh()
                }
                handleMultiPageData(data)
            }
        })
        observeData((viewModel as MessagePresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(data: String) {
                // A failure ends the refresh, marks the load-more footer as failed and shows the
                // message text.
                pr_layout.finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext, data)
            }
        })
    }

    // createViewModel and the casts above all expect a MessagePresenter, and the safe calls send
    // no request when the view model is null.
    protected fun newPresenter(): MessagePresenter = MessagePresenter(mContext)
}
