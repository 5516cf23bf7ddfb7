/*
 * Shows one type of order as a paged, pull-to-refresh list and handles the actions on each order.
 * The order type comes from the fragment arguments in initView and goes with every loadOrders
 * request. Those requests come from first visibility, pull-to-refresh and paging. Results arrive
 * through the observers registered in onViewModelCreated. onListLoaded builds the adapter chain on
 * its first call and only redraws on later calls. The item callbacks can cancel an order after
 * confirmation, open the detail or create screens in the parent fragment, or dial a phone number
 * once the call permission is granted.
 */
package com.priratec.hundredmetres.ui.order

import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R as ViewIds
import com.priratec.hundredmetres.adapter.OrderTakeAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.OrderListEntity
import com.priratec.hundredmetres.setVisible

class OrderListFragment : BaseListFragment<OrderPresenter, OrderListEntity, OrderTakeAdapter>() {

    /**
     * The default of 1 is replaced in initView by the "order_type" argument. The value 1 also
     * decides whether clicking an item opens its details.
     */
    private var orderType = 1

    companion object {
        /**
         * The args should carry an "order_type" int. initView reads arguments with !!, so a
         * fragment with no arguments throws there.
         */
        fun newInstance(args: Bundle): OrderListFragment {
            val fragment = OrderListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
            // Every item, including the first, gets a 20dp gap above it, while the other sides
            // stay at zero.
            outRect.top = DensityUtil.dp2px(20)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // On first lazy init the refresh layout is asked to refresh by itself. The order-list
        // observer later ends that refresh with finishRefresh.
        getView()!!.findViewById<PullRefreshLayout>(ViewIds.id.pr_layout).autoRefresh()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the fragment becomes visible, page 1 is requested whatever currentPage holds,
        // so coming back from the detail or create screens reloads the first page.
        viewModel?.loadOrders(orderType, 1)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    override fun onListLoaded(orderList: ArrayList<OrderListEntity>) {
        // params holds the order adapter, and null marks the first load. The else branch ignores
        // orderList and only notifies the outer adapter.
        if (params == null) {
            params = OrderTakeAdapter(mContext, orderList, R.layout.list_item_order_mall)

            setupLinearLayout(getView()!!.findViewById(ViewIds.id.rv_order_list), 1)
            getView()!!.findViewById<RecyclerView>(ViewIds.id.rv_order_list).addItemDecoration(ItemSpacingDecoration())
            // The adapters nest as the order adapter inside the empty-state wrapper inside the
            // load-more adapter. The RecyclerView gets the outermost one.
            val adapter = object : EmptyStateAdapter(mContext, params) {
                override fun onBindEmptyView(view: View) {
                    super.onBindEmptyView(view)
                    val mTitle = view.findViewById<TextView>(R.id.tv_empty_title)
                    mTitle.text = "暂无数据"
                }
            }
            adapter.setEmptyView(R.layout.view_loading_data_empty)
            loadMoreAdapter = createLoadMoreAdapter(adapter)
            getView()!!.findViewById<RecyclerView>(ViewIds.id.rv_order_list).adapter = loadMoreAdapter
            params?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val orderEntity = params?.getItem(position)
                    // An order of type 1 inside a type 1 list only shows a toast saying details
                    // are unavailable. Any other case opens the detail screen keyed by
                    // order_number. The parent fragment must be a BaseFragment or the cast throws.
                    if (orderEntity?.type == 1 && orderType == 1) {
                        ToastUtils.show(activity, "暂时无法查看详情")
                    } else {
                        val bundle = Bundle()
                        bundle.putString("order_no", orderEntity?.order_number)
                        (parentFragment as BaseFragment).start(OrderDetailFragment.newInstance(bundle))
                    }
                }
            })
            params?.setListener(object : OrderTakeAdapter.OrderTakeListener {
                override fun onCancel(order: OrderListEntity) {
                    ConfirmDialogBuilder(mContext).builder().setTitle("提示")
                            .setMessage("您确定要取消该订单吗？")
                            .setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                mActivity.showLoading()
                                // The loading shown here is dismissed by the objectValue observer
                                // on success or by the stringValue observer on failure.
                                viewModel?.cancelListOrder(items, order)
                            }).show()
                }

                override fun onFreeTake(order: OrderListEntity) {
                    val bundle = Bundle()
                    // create_type 1 together with the order id opens the create screen for a free
                    // take of this order.
                    bundle.putInt("create_type", 1)
                    bundle.putString("order_id", order.id)
                    (parentFragment as BaseFragment).start(OrderCreateFragment.newInstance(bundle))
                }

                override fun onCall(order: OrderListEntity) {
                    // Status 3 dials transport_tel, and any other status, for example 2, dials
                    // delivery_tel.
                    val phone = if (order.status == 3) {
                        order.transport_tel
                    }else{
                        order.delivery_tel
                    }
                    ConfirmDialogBuilder(mContext).builder().setMessage(phone).setNegativeButton(getString(R.string.cancel), null).setPositiveButton("呼叫", View.OnClickListener {
                        // Only one permission is requested, so hasPermission means it was granted
                        // and the number is dialled.
                        XXPermissions.with(mActivity).permission("android.permission.CALL_PHONE").request(object : OnPermission {
                            override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                ToastUtils.callPhone(mContext, phone)
                            }

                            // On denial a second dialog explains why the call permission is needed
                            // and can open the app's permission settings.
                            override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                ConfirmDialogBuilder(mContext).builder()
                                        .setTitle("温馨提示")
                                        .setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-"+getString(R.string.app_name)+"-权限进行开启!")
                                        .setNegativeButton(getString(R.string.cancel), null)
                                        .setPositiveButton("带我去设置", View.OnClickListener {
                                            XXPermissions.gotoPermissionSettings(mContext)
                                        })
                                        .show()
                            }
                        })
                    }).show()
                }

            })
        }else{
            // Redraws through the outermost adapter so the wrappers see the changed item list.
            loadMoreAdapter?.notifyDataSetChanged()
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // getInt gives 0 when "order_type" is missing, and that value is sent as is to loadOrders.
        orderType = arguments!!.getInt("order_type")

        getView()!!.findViewById<RelativeLayout>(ViewIds.id.rl_transport).setVisible(false)
        getView()!!.findViewById<PullRefreshLayout>(ViewIds.id.pr_layout).setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A manual pull resets paging, which reloads the page that the reset leaves in
                // currentPage.
                resetPaging()
            }
        })
    }

    override fun resetPaging() {
        super.resetPaging()
        // The super call runs first so that currentPage is already reset when the request is made.
        viewModel?.loadOrders(orderType, currentPage)
    }

    override fun loadNextPage() {
        super.loadNextPage()
        // The super call runs first so that currentPage already points at the next page.
        viewModel?.loadOrders(orderType, currentPage)
    }

    override fun createViewModel(): OrderPresenter {
        return OrderPresenter(mContext)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getOrderListData(), object : ValueListener<MultiPageEntity<OrderListEntity>> {
            override fun accept(t: MultiPageEntity<OrderListEntity>) {
                // The refresh indicator is stopped only when the data holds a network result, and
                // the page data is handled either way.
                if (hasNetworkResult(viewModel?.getOrderListData())) {
                    getView()!!.findViewById<PullRefreshLayout>(ViewIds.id.pr_layout).finishRefresh()
                }
                handleMultiPageData(t)
            }
        })
        observeData(viewModel?.objectValue, object : ValueListener<Any> {
            override fun accept(t: Any) {
                mActivity.dismissLoading()
               // A successful cancel redraws the list through the outer adapter.
               loadMoreAdapter?.notifyDataSetChanged()
            }
        })
        observeData(viewModel?.stringValue, object : ValueListener<String> {
            // Any error message dismisses the loading, stops the refresh, shows the load-more
            // failure footer and toasts the message.
            override fun accept(message: String?) {
                mActivity.dismissLoading()
                getView()!!.findViewById<PullRefreshLayout>(ViewIds.id.pr_layout).finishRefresh()
                showFailedFooter(loadMoreAdapter)
                ToastUtils.show(mContext,message)
            }
        })
    }
}
