/*
 * Shows a pull-to-refresh list of CSOrderListEntity items for one order type, filtered by a school
 * id that arrives through a SelectSchoolEvent on RxBus. A refresh calls resetPaging, which asks
 * OrderPresenter for the list. The list observer refills the shared items list and calls
 * onListLoaded. onListLoaded builds the adapter and empty-state wrapper once and only notifies on
 * later loads. Item callbacks either call the package's phone number after a confirmation and a
 * CALL_PHONE permission request, run csHandlePackage after a confirmation, or load a building's
 * packages; the other observers dismiss the loading dialog and redraw.
 */
package com.priratec.hundredmetres.ui.order

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.addAllIfNotEmpty
import com.priratec.hundredmetres.adapter.OrderListAdapter2
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.DelegatingObserver
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.CSOrderListEntity
import com.priratec.hundredmetres.model.OrderBuildingEntity
import com.priratec.hundredmetres.model.OrderPackageEntity
import com.priratec.hundredmetres.model.event.SelectSchoolEvent
import com.priratec.hundredmetres.setVisible
import kotlinx.android.synthetic.main.fragment_order_list.*

class CSOrderListFragment : BaseListFragment<OrderPresenter, CSOrderListEntity, OrderListAdapter2>() {

    // Read from the "order_type" argument in initView and passed to both loadCSOrderList and
    // loadCSPackageList.
    private var orderType = 0
    // Set only by SelectSchoolEvent, so it stays null and is sent as null until the first event
    // arrives.
    private var schoolId: String? = null
    // Wraps the list adapter to show an empty layout; it is created on the first onListLoaded, and
    // all later redraws go through its notifyDataSetChanged.
    private var emptyViewAdapter: EmptyStateAdapter? = null

    companion object Factory {
        /**
         * Callers must put an int under "order_type", because initView reads it through
         * arguments!!.
         */
        fun newInstance(args: Bundle): CSOrderListFragment {
            val fragment = CSOrderListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    // Uses safe calls, so it does nothing if the synthetic views are absent.
    private fun scrollToTopAndRefresh() {
        rv_order_list?.scrollToPosition(0)
        pr_layout?.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the subscription registered under this fragment in subscribeEvents, so events no
        // longer reach a destroyed view.
        RxBus.getInstance().removeDisposables(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starts a refresh when the fragment is first lazily initialized, which is how the first
        // list load begins.
        pr_layout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    override fun onListLoaded(list: ArrayList<CSOrderListEntity>) {
        // A null params means this is the first load, so the adapter, layout manager, wrapper and
        // item listener are created. Later loads only notify, because the adapter was given the
        // same items list, which is refilled in place.
        if (params == null) {
            params = OrderListAdapter2(mContext, list, R.layout.list_item_order_cs)
            setupLinearLayout(rv_order_list, 1)
            // The override fills the empty layout's tv_empty_title with a fixed text.
            emptyViewAdapter = object : EmptyStateAdapter(mContext, params as RecyclerView.Adapter<*>?) {
                @SuppressLint("SetTextI18n")
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    (emptyView.findViewById<View>(R.id.tv_empty_title) as TextView).text = "暂无数据"
                }
            }
            emptyViewAdapter?.setEmptyView(R.layout.view_loading_data_empty)
            // The RecyclerView gets the wrapper, not params, so notifications must go through
            // emptyViewAdapter.
            rv_order_list.adapter = emptyViewAdapter
            val adapter = params as OrderListAdapter2?
            adapter?.setListener(object : OrderListAdapter2.OrderItemListener {
                override fun onPackageClick(item: OrderPackageEntity) {
                    // The number is captured for both the dialog message and the call.
                    val tel = item.tel
                    ConfirmDialogBuilder(mContext).builder()
                            .setMessage("是否跟${tel}进行通话")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            // The permission is requested only after the user
                                            // confirms. If it is granted, the call is placed; if
                                            // it is denied, a second dialog offers the system
                                            // permission settings.
                                            XXPermissions.with(mActivity).permission("android.permission.CALL_PHONE").request(object : OnPermission {
                                                override fun hasPermission(granted: List<String>,
                                                                           all: Boolean) {
                                                    // Only one permission is requested, so the all flag
                                                    // is not checked.
                                                    ToastUtils.callPhone(mContext, tel)
                                                }

                                                override fun noPermission(denied: List<String?>,
                                                                          quick: Boolean) {
                                                    ConfirmDialogBuilder(mContext).builder()
                                                            .setTitle("温馨提示")
                                                            .setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-"
                                                                    + getString(R.string.app_name) + "-权限进行开启!")
                                                            .setNegativeButton(getString(R.string.cancel), null)
                                                            .setPositiveButton(
                                                                    "带我去设置",
                                                                    object : View.OnClickListener {
                                                                        override fun onClick(v: View) {
                                                                            XXPermissions.gotoPermissionSettings(mContext)
                                                                        }
                                                                    })
                                                            .show()
                                                }
                                            })
                                        }
                                    }).show()
                }

                override fun onPackageAction(action: String?, item: OrderPackageEntity) {
                    // The action string goes unchanged to csHandlePackage. The loading shown on
                    // confirm is dismissed by the objectValue or stringValue observers.
                    ConfirmDialogBuilder(mContext).builder()
                            .setTitle("提示")
                            .setMessage("您确定要分拣吗？")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(
                                    getString(R.string.confirm),
                                    object : View.OnClickListener {
                                        override fun onClick(v: View) {
                                            mActivity.showLoading()
                                            val viewModel = viewModel as OrderPresenter?
                                            viewModel?.csHandlePackage(action, item)
                                        }
                                    }).show()
                }

                override fun onBuildingClick(item: OrderBuildingEntity) {
                    // The loading is dismissed by the package-list observer, which also redraws
                    // the list.
                    mActivity.showLoading()
                    val viewModel = viewModel as OrderPresenter?
                    viewModel?.loadCSPackageList(orderType, schoolId, item.house_id, item.storey)
                }
            })
        } else {
            if (emptyViewAdapter != null) {
                emptyViewAdapter!!.notifyDataSetChanged()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Throws if the fragment was created without arguments. getInt gives 0 when the key is
        // missing.
        orderType = arguments!!.getInt("order_type")
        // The rl_transport view is always hidden in this list.
        rl_transport.setVisible(false)
        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // A pull restarts paging, and the overridden resetPaging reloads with the current
                // orderType and schoolId.
                resetPaging()
            }
        })
    }

    override fun subscribeEvents() {
        super.subscribeEvents()
        // Registered under this fragment as the key, so onDestroyView can remove it.
        RxBus.getInstance().addDisposable(this,
                RxBus.getInstance().observeSticky(SelectSchoolEvent::class.java)
                        .subscribeWith(object : DelegatingObserver<SelectSchoolEvent>() {
                            override fun handle(event: SelectSchoolEvent) {
                                schoolId = event.schoolId
                                // Before the first load there is no adapter, so only schoolId is
                                // stored, and the initial refresh picks it up.
                                if (params != null) {
                                    scrollToTopAndRefresh()
                                }
                            }
                        })
        )
    }

    override fun resetPaging() {
        // Paging state is reset by super before the reload.
        super.resetPaging()
        val viewModel = viewModel as OrderPresenter?
        viewModel?.loadCSOrderList(orderType, schoolId)
    }

    override fun createViewModel(): OrderPresenter {
        return OrderPresenter(mContext!!)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        val orderViewModel = viewModel as OrderPresenter?
        observeData(orderViewModel?.getCSOrderListData(), object : ValueListener<List<CSOrderListEntity>> {
            override fun accept(value: List<CSOrderListEntity>?) {
                // The refresh indicator stops only when hasNetworkResult is true, but the items
                // are replaced either way.
                if (hasNetworkResult((viewModel as OrderPresenter?)?.getCSOrderListData())) {
                    pr_layout.finishRefresh()
                }
                // The list is emptied first, so an empty value leaves it empty and the wrapper
                // shows its empty layout.
                items!!.clear()
                items!!.addAllIfNotEmpty(value)
                onListLoaded(items!!)
            }
        })
        observeData(orderViewModel?.getOrderPackageListData(), object : ValueListener<List<OrderPackageEntity>> {
            override fun accept(value: List<OrderPackageEntity>?) {
                // Ends the loading from onBuildingClick and redraws through the wrapper.
                mActivity.dismissLoading()
                if (emptyViewAdapter != null) {
                    emptyViewAdapter!!.notifyDataSetChanged()
                }
            }
        })
        observeData(orderViewModel?.objectValue, object : ValueListener<Any?> {
            override fun accept(value: Any?) {
                // Ends the loading shown when a package action is confirmed, then redraws.
                mActivity.dismissLoading()
                if (emptyViewAdapter != null) {
                    emptyViewAdapter!!.notifyDataSetChanged()
                }
            }
        })
        observeData(orderViewModel?.stringValue, object : ValueListener<String?> {
            override fun accept(value: String?) {
                // A string result ends both the loading and the pull refresh, whichever was
                // running, and is shown as a toast.
                mActivity.dismissLoading()
                pr_layout.finishRefresh()
                ToastUtils.show(mContext, value)
            }
        })
    }
}
