/*
 * Shows one page-by-page list of orders, filtered and titled by the order type passed in the
 * fragment arguments. A pull-to-refresh or the first lazy init calls resetPaging, and scrolling
 * calls loadNextPage, and both ask OrderPresenter for currentPage of that type. Results come back
 * through three observers registered in onViewModelCreated: order pages go to handleMultiPageData,
 * objectValue follows a cancel, and stringValue reports failures. The adapter chain is built once,
 * on the first onListLoaded, and later calls only notify it. Item actions open the order detail,
 * cancel after a confirmation, reorder through OrderCreateFragment, or dial a phone number once
 * CALL_PHONE is granted.
 */
package com.priratec.hundredmetres.ui.order

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.adapter.OrderTakeAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.OrderListEntity
import kotlinx.android.synthetic.main.fragment_order_person_list.*

/**
 * 订单Fragment
 */
class OrderPersonListFragment : BaseListFragment<BasePresenter, OrderListEntity, OrderTakeAdapter>() {

    // Starts at 1 and is replaced in initView; it picks both the title and the filter sent to
    // loadOrders.
    private var orderType = 1

    override fun getLayoutId(): Int = R.layout.fragment_order_person_list

    override fun createViewModel(): BasePresenter = newPresenter()

    override fun onDestroyView() {
        super<BaseListFragment>.onDestroyView()
    }

    override fun onLazyInitView(bundle: Bundle?) {
        super<BaseListFragment>.onLazyInitView(bundle)
        // The first load starts here, when the fragment is first initialised lazily, not in
        // initView.
        pr_layout.autoRefresh()
    }

    override fun initView(bundle: Bundle?) {
        setStatusBarColor(R.color.title_bar_color)
        title_bar.setLeftLayoutClickListener { pop() }

        // The fragment must be created with arguments, or this throws. A missing "order_type" key
        // reads as 0.
        orderType = arguments!!.getInt("order_type")
        // Values 1 to 3 get their own titles. Any other value, such as 0 from a missing key, shows
        // the completed title.
        title_bar.setTitle(when (orderType) {
            1 -> "待下单"
            2 -> "未分拣"
            3 -> "配送中"
            else -> "已完成"
        })
        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })
    }


    override fun onListLoaded(list: ArrayList<OrderListEntity>) {
        // params holds the adapter and is null only before the first list arrives, so this setup
        // block runs once.
        if (params == null) {
            params = OrderTakeAdapter(
                context, list,
                R.layout.list_item_order_mall
            )
            setupLinearLayout(rv_order_list, LinearLayoutManager.VERTICAL)
            rv_order_list.addItemDecoration(SpaceItemDecoration())
            // The OrderTakeAdapter is wrapped in an EmptyStateAdapter, and that in the load-more
            // adapter. The RecyclerView gets the outermost one.
            loadMoreAdapter = createLoadMoreAdapter(object : EmptyStateAdapter(context, params) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    emptyView.findViewById<TextView>(R.id.tv_empty_title).setText("暂无数据")
                }
            }.apply { setEmptyView(R.layout.view_loading_data_empty) })
            rv_order_list.adapter = loadMoreAdapter
            (params as OrderTakeAdapter?)?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View, i: Int) {
                    // The position comes straight from the click. If getItem gives null,
                    // "order_no" is stored as null.
                    val entity = (params as OrderTakeAdapter?)?.getItem(i)

                    val bundle = Bundle()
                    bundle.putString("order_no", entity?.order_number)
                    start(OrderDetailFragment.newInstance(bundle))
                }
            })

            (params as OrderTakeAdapter?)?.setListener(object : OrderTakeAdapter.OrderTakeListener {
                override fun onCancel(item: OrderListEntity) {
                    ConfirmDialogBuilder(context).builder().setTitle("提示")
                        .setMessage("您确定要取消该订单吗？")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm),
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // This loading indicator is dismissed by either the
                                    // objectValue or the stringValue observer. The whole items
                                    // list and the chosen item both go to the presenter.
                                    mActivity.showLoading()
                                    (viewModel as OrderPresenter?)?.cancelListOrder(items, item)
                                }
                            }).show()
                }

                override fun onFreeTake(item: OrderListEntity) {
                    val bundle = Bundle()
                    // create_type 1 together with this order's id tells OrderCreateFragment to
                    // build a new order from the existing one.
                    bundle.putInt("create_type", 1)
                    bundle.putString("order_id", item.id)
                    start(OrderCreateFragment.newInstance(bundle))
                }

                override fun onCall(item: OrderListEntity) {
                    // Status 3 dials transport_tel. Any other status, for example 2, dials
                    // delivery_tel.
                    val phone = if (item.status == 3) item.transport_tel else item.delivery_tel
                    ConfirmDialogBuilder(context).builder()
                        .setMessage(phone)
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton("呼叫",
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    // The permission is requested only after the user confirms the
                                    // call in the dialog.
                                    XXPermissions.with(mActivity).permission(Manifest.permission.CALL_PHONE)
                                        .request(object : OnPermission {
                                            override fun hasPermission(granted: List<String>, all: Boolean) {
                                                // Only one permission is requested, so the `all`
                                                // flag is not checked before dialling.
                                                ToastUtils.callPhone(context, phone)
                                            }

                                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                                // On denial the user gets a second dialog whose
                                                // positive button opens the app's permission
                                                // settings.
                                                ConfirmDialogBuilder(context).builder()
                                                    .setTitle("温馨提示")
                                                    .setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-" + getString(R.string.app_name) + "-权限进行开启!")
                                                    .setNegativeButton(getString(R.string.cancel), null)
                                                    .setPositiveButton("带我去设置",
                                                        object : View.OnClickListener {
                                                            override fun onClick(v: View) {
                                                                XXPermissions.gotoPermissionSettings(context)
                                                            }
                                                        }).show()
                                            }
                                        })
                                }
                            }).show()
                }
            })
        } else loadMoreAdapter?.notifyDataSetChanged()
    }

    override fun resetPaging() {
        // super runs first, so currentPage already holds the reset value when the request is sent.
        super.resetPaging()
        (viewModel as OrderPresenter?)?.loadOrders(orderType, currentPage)
    }

    override fun loadNextPage() {
        // super runs first, so the request asks for the advanced page number.
        super.loadNextPage()
        (viewModel as OrderPresenter?)?.loadOrders(orderType, currentPage)
    }

    protected fun newPresenter(): OrderPresenter {
        return OrderPresenter(context)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(
            (viewModel as OrderPresenter?)?.getOrderListData(),
            object : ValueListener<MultiPageEntity<OrderListEntity>> {
                override fun accept(t: MultiPageEntity<OrderListEntity>) {
                    // The refresh indicator stops only when the holder reports a network result.
                    // The page data is handled in every case.
                    if (hasNetworkResult((viewModel as OrderPresenter?)?.getOrderListData()))
                        pr_layout.finishRefresh()
                    handleMultiPageData(t)
                }
            })
        observeData(
            (viewModel as OrderPresenter?)?.objectValue,
            object : ValueListener<Any> {
                override fun accept(t: Any) {
                    // Runs after a cancel succeeds. It hides the loading indicator and redraws the
                    // list so the changed order shows.
                    mActivity.dismissLoading()
                    loadMoreAdapter?.notifyDataSetChanged()
                }
            })
        observeData(
            (viewModel as OrderPresenter?)?.stringValue,
            object : ValueListener<String> {
                override fun accept(t: String) {
                    mActivity.dismissLoading()
                    // On failure this stops both spinners, marks the load-more footer as failed
                    // and shows the message text.
                    pr_layout.finishRefresh()
                    showFailedFooter(loadMoreAdapter)
                    ToastUtils.show(context, t)
                }
            })
    }

    companion object
}
