/*
 * Shows a paged list of completed orders, and OrderPresenter's load and delete calls are picked by
 * the role_type argument read in initView. The pull-refresh listener calls resetPaging. Both
 * resetPaging and loadNextPage pass schoolId or stationId to the presenter, and those ids come
 * from sticky RxBus events. Results come back through the presenter values observed in
 * onViewModelCreated: page data goes to handleMultiPageData, and onListLoaded builds the adapter
 * chain once and afterwards only refreshes it. Error messages end the refresh, show the failed
 * footer and raise a toast.
 */
package com.priratec.hundredmetres.ui.order

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.OrderCompleteAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.DelegatingObserver
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.OrderCompleteEntity
import com.priratec.hundredmetres.model.event.SelectSchoolEvent
import com.priratec.hundredmetres.model.event.SelectStationEvent
import com.priratec.hundredmetres.setVisible
import kotlinx.android.synthetic.main.fragment_order_list.*

/**
 * 已完成订单列表，按参数 role_type 加载并删除对应类型的订单
 */
class OrderCompleteFragment : BaseListFragment<BasePresenter, OrderCompleteEntity, OrderCompleteAdapter>() {
    // Bundle.getInt gives 0 when role_type is absent, and 0 matches no branch, so nothing loads or
    // deletes.
    private var roleType: Int = 0 // 取值 1~4，决定调用哪一组订单接口
    // Null until a SelectSchoolEvent arrives, and only role 1 sends it with its load request.
    private var schoolId: String? = null
    // Null until a SelectStationEvent arrives, and only role 4 sends it with its load request.
    private var stationId: String? = null

    override fun getLayoutId() = R.layout.fragment_order_list

    override fun onListLoaded(list: ArrayList<OrderCompleteEntity>) {
        if (params == null) { // 第1次加载数据
            // params holds the OrderCompleteAdapter, and its being non-null is how later calls and
            // the event handlers tell that the first load has happened.
            params = OrderCompleteAdapter(context, list, R.layout.list_item_order_complete)

            setupLinearLayout(rv_order_list, 1)

            // Wraps the order adapter so an empty list shows view_loading_data_empty with the
            // title set on each bind.
            val emptyAdapter = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<*>) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).text = "暂无数据"
                }
            }
            emptyAdapter.setEmptyView(R.layout.view_loading_data_empty)

            // The load-more wrapper is outermost and is the adapter the RecyclerView gets, so
            // refreshes go through it.
            loadMoreAdapter = createLoadMoreAdapter(emptyAdapter)
            rv_order_list.adapter = loadMoreAdapter

            (params as OrderCompleteAdapter?)?.setDeleteListener(object : OrderCompleteAdapter.OnOrderDeleteListener {
                override fun onOrderDelete(item: OrderCompleteEntity) {
                    // Cancel has a null listener and only closes the dialog, so deletion needs the
                    // positive button.
                    ConfirmDialogBuilder(context).builder()
                            .setTitle("提示")
                            .setMessage("您确定要删除该订单吗？")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                                // The fragment's items list is passed with the item, so the
                                // presenter has both the list and the entry to remove.
                                override fun onClick(v: View?) {
                                    // Each role deletes through its own endpoint.
                                    // Any other roleType does nothing after the user confirms.
                                    when (roleType) {
                                        1 -> {
                                            (viewModel as OrderPresenter?)?.deleteCSCompleteOrder(items, item)
                                        }
                                        2 -> {
                                            (viewModel as OrderPresenter?)?.deleteTMCompleteOrder(items, item)
                                        }
                                        3 -> {
                                            (viewModel as OrderPresenter?)?.deleteDMCompleteOrder(items, item)
                                        }
                                        4 -> {
                                            (viewModel as OrderPresenter?)?.deleteTAMCompleteOrder(items, item)
                                        }
                                    }
                                }
                            }).show()
                }
            })
        } else {
            // On later pages the list argument is not used here, and the whole wrapped chain is
            // refreshed instead.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        roleType = arguments.getInt("role_type")

        rl_transport.setVisible(false)

        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // For role 4 this ends in loadTAMCompleteOrders(stationId, currentPage).
                resetPaging()
            }
        })
    }

    override fun subscribeEvents() {
        super.subscribeEvents()

        // addDisposable ties the subscription to this fragment, and onDestroyView removes it.
        RxBus.getInstance().addDisposable(this, RxBus.getInstance().observeSticky(SelectSchoolEvent::class.java)
                .subscribeWith(object : DelegatingObserver<SelectSchoolEvent>() {
                    override fun handle(event: SelectSchoolEvent) {
                        schoolId = event.schoolId
                        // Before the first load only the id is stored, and the first request picks
                        // it up. After that, the list jumps to the top and refreshes.
                        if (params as OrderCompleteAdapter? != null) {
                            scrollListToTop()
                        }
                    }
                }))

        RxBus.getInstance().addDisposable(this, RxBus.getInstance().observeSticky(SelectStationEvent::class.java)
                .subscribeWith(object : DelegatingObserver<SelectStationEvent>() {
                    override fun handle(event: SelectStationEvent) {
                        stationId = event.stationId
                        if (params as OrderCompleteAdapter? != null) {
                            scrollListToTop()
                        }
                    }
                }))
    }

    override fun resetPaging() {
        // super.resetPaging runs before the request, so the presenter gets currentPage as the base
        // class leaves it.
        super.resetPaging()
        when (roleType) {
            1 -> {
                (viewModel as OrderPresenter?)?.loadCSCompleteOrders(schoolId, currentPage)
            }
            2 -> {
                (viewModel as OrderPresenter?)?.loadTMCompleteOrders(currentPage)
            }
            3 -> {
                (viewModel as OrderPresenter?)?.loadDMCompleteOrders(currentPage)
            }
            4 -> {
                (viewModel as OrderPresenter?)?.loadTAMCompleteOrders(stationId, currentPage)
            }
        }
    }

    override fun loadNextPage() {
        super.loadNextPage()
        // Same role table as resetPaging, and both must match the delete table in onListLoaded.
        when (roleType) {
            1 -> {
                (viewModel as OrderPresenter?)?.loadCSCompleteOrders(schoolId, currentPage)
            }
            2 -> {
                (viewModel as OrderPresenter?)?.loadTMCompleteOrders(currentPage)
            }
            3 -> {
                (viewModel as OrderPresenter?)?.loadDMCompleteOrders(currentPage)
            }
            4 -> {
                (viewModel as OrderPresenter?)?.loadTAMCompleteOrders(stationId, currentPage)
            }
        }
    }

    override fun createViewModel(): BasePresenter = newOrderPresenter()

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // The refresh spinner stops only when hasNetworkResult holds for this value, but
        // handleMultiPageData gets the data either way.
        observeData((viewModel as OrderPresenter?)?.getOrderCompleteData(), ValueListener<MultiPageEntity<OrderCompleteEntity>> { data ->
            if (hasNetworkResult((viewModel as OrderPresenter?)?.getOrderCompleteData())) {
                pr_layout.finishRefresh()
            }
            handleMultiPageData(data)
        })

        observeData((viewModel as OrderPresenter?)?.objectValue, ValueListener<Any> {
            // Reached after a presenter action with no page result, such as a delete: closes the
            // loading dialog and redraws the list.
            mActivity.dismissLoading()
            loadMoreAdapter?.notifyDataSetChanged()
        })

        observeData((viewModel as OrderPresenter?)?.stringValue, ValueListener<String> { msg ->
            mActivity.dismissLoading()
            pr_layout.finishRefresh()
            // Turns the load-more footer into its failed state so the user sees the page did not
            // load.
            showFailedFooter(loadMoreAdapter)
            ToastUtils.show(context, msg)
        })
    }

    protected fun newOrderPresenter(): OrderPresenter {
        return OrderPresenter(context)
    }

    private fun scrollListToTop() {
        // Safe calls because an event can arrive when the views are gone.
        rv_order_list?.scrollToPosition(0)
        pr_layout?.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes the RxBus subscriptions added in subscribeEvents.
        RxBus.getInstance().removeDisposables(this)
    }

    companion object {
        /**
         * Callers pass role_type in args, which initView reads.
         */
        fun newInstance(args: Bundle): OrderCompleteFragment {
            val fragment = OrderCompleteFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Lazy init starts the first load through autoRefresh.
        pr_layout.autoRefresh()
    }
}
