/*
 * Shows one page of orders of a single type as a pull-to-refresh list, where each order row holds
 * its own list of packages. A refresh calls resetPaging, which loads the orders through an
 * OrderPresenter. The order observer refills items and calls onListLoaded. onListLoaded builds the
 * adapter chain once and then asks for the packages of every row. Taking a package, marking it
 * delivered, or calling its phone number each goes through a confirm dialog. The presenter's
 * LiveData-style values come back through observers, which stop the loading indicator and redraw
 * the list.
 */
package com.priratec.hundredmetres.ui.order

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.hjq.permissions.OnPermission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.pullrefresh.PullRefreshLayout
import com.renvafen.pullrefresh.listener.OnPullRefreshListener
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.addAllIfNotEmpty
import com.priratec.hundredmetres.adapter.OrderListAdapter3
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.DMOrderListEntity
import com.priratec.hundredmetres.model.OrderPackageEntity
import com.priratec.hundredmetres.setVisible

/**
 * createViewModel returns an OrderPresenter, which is why every viewModel access below casts to
 * it.
 */
class DMOrderListFragment : BaseListFragment<BasePresenter, DMOrderListEntity, OrderListAdapter3>() {

    /**
     * Read from the arguments in initView and passed to every order and package load.
     */
    private var orderType: Int = 0
    /**
     * Wraps the item adapter to show an empty layout; its notifyDataSetChanged is how order and
     * package results redraw the list.
     */
    private var emptyViewAdapter: EmptyStateAdapter? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Starting a refresh here runs the pull listener set in initView, so the first order load
        // also goes through resetPaging.
        view.findViewById<PullRefreshLayout>(R.id.pr_layout).autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_order_list
    }

    override fun onListLoaded(list: ArrayList<DMOrderListEntity>) {
        // params holds the OrderListAdapter3; null means the adapter chain must be built, and the
        // objectValue observer sets it back to null so the next list builds a fresh chain.
        if (params == null) {
            params = OrderListAdapter3(context, list as ArrayList<DMOrderListEntity>, R.layout.list_item_order_dm)
            val recyclerView = view.findViewById<RecyclerView>(R.id.rv_order_list)
            setupLinearLayout(recyclerView, RecyclerView.VERTICAL)

            emptyViewAdapter = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val textView = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    textView.text = "暂无数据"
                }
            }
            emptyViewAdapter?.setEmptyView(R.layout.view_loading_data_empty)
            // The load-more wrapper wraps the empty-state wrapper, and the item adapter is handed
            // that wrapper as packageAdapter.
            loadMoreAdapter = createLoadMoreAdapter(emptyViewAdapter)
            val adapter = (params as OrderListAdapter3?)
            adapter?.packageAdapter = emptyViewAdapter
            view.findViewById<RecyclerView>(R.id.rv_order_list).adapter = emptyViewAdapter
            (params as OrderListAdapter3?)?.setListener(object : OrderListAdapter3.OrderListener {
                // Shows the loading indicator; the package-list observer dismisses it once
                // packages arrive.
                override fun loadPackages(item: DMOrderListEntity) {
                    mActivity.showLoading()
                    (viewModel as OrderPresenter?)?.loadDMPackages(orderType, item.house_id, item.storey)
                }

                override fun onPackageClick(item: OrderPackageEntity) {
                    val tel = item.tel
                    val dialog = ConfirmDialogBuilder(context)
                    dialog.builder().setMessage("是否跟${tel}进行通话")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                // The call starts only after CALL_PHONE is granted; a denial opens
                                // a second dialog whose confirm button jumps to the app's
                                // permission settings.
                                XXPermissions.with(mActivity)
                                        .permission("android.permission.CALL_PHONE")
                                        .request(object : OnPermission {
                                            override fun hasPermission(granted: List<String>, all: Boolean) {
                                                ToastUtils.callPhone(context, tel)
                                            }

                                            override fun noPermission(denied: List<String>, quick: Boolean) {
                                                ConfirmDialogBuilder(context).builder().setTitle("温馨提示").setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!").setNegativeButton(getString(R.string.cancel), null)
                                                        .setPositiveButton("带我去设置", View.OnClickListener {
                                                            XXPermissions.gotoPermissionSettings(context)
                                                        }).show()
                                            }
                                        })
                            }
                            )
                            .show()
                }

                // After confirmation the presenter takes the package; the objectValue or
                // stringValue observer dismisses the loading indicator when it answers.
                override fun onPackageSelected(houseId: String, item: OrderPackageEntity) {
                    ConfirmDialogBuilder(context).builder().setTitle("提示").setMessage("您确定要配送吗？")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                mActivity.showLoading()
                                (viewModel as OrderPresenter?)?.dmTakePackage(houseId, item)
                            }).show()
                }

                // Same flow as onPackageSelected, but the presenter marks the package as
                // delivered.
                override fun onPackageLongClick(houseId: String, item: OrderPackageEntity) {
                    ConfirmDialogBuilder(context).builder().setTitle("提示").setMessage("您确定要已配送完成吗？")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm), View.OnClickListener {
                                mActivity.showLoading()
                                (viewModel as OrderPresenter?)?.dmDeliverPackage(houseId, item)
                            }).show()
                }
            })
        } else {
            // The list passed in is the fragment's own items, cleared and refilled in place, so
            // the adapter built on first load already holds the new rows and only needs a redraw.
            emptyViewAdapter?.notifyDataSetChanged()
        }
        val entityList = list as ArrayList<DMOrderListEntity>
        // Sends one package request per order row, keyed by house_id and storey; three rows send
        // three requests, and each reply redraws the list.
        entityList.forEach {
            (viewModel as OrderPresenter?)?.loadDMPackages(orderType, it.house_id, it.storey)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The !! requires the fragment to be built with arguments, as newInstance does; a bundle
        // without order_type gives 0.
        orderType = arguments!!.getInt("order_type")
        val layout = view.findViewById<RelativeLayout>(R.id.rl_transport)
        layout.setVisible(false)
        view.findViewById<PullRefreshLayout>(R.id.pr_layout).setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                // Both a manual pull and the autoRefresh in onLazyInitView end here.
                resetPaging()
            }
        })
    }

    override fun resetPaging() {
        // Resets the base paging state, then reloads all orders of orderType.
        super.resetPaging()
        (viewModel as OrderPresenter?)?.loadDMOrders(orderType)
    }

    override fun createViewModel(): BasePresenter? {
        return createOrderPresenter()
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as OrderPresenter?)?.getDMOrderListData(), object : ValueListener<List<DMOrderListEntity>> {
            override fun accept(value: List<DMOrderListEntity>) {

                // The refresh spinner is stopped only when the value came from the network.
                if (hasNetworkResult((viewModel as OrderPresenter?)?.getDMOrderListData())) {
                    view.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                }

                // The contents are replaced in place instead of assigning a new list, so the
                // reference held by the adapter stays valid.
                this@DMOrderListFragment.items.clear()
                this@DMOrderListFragment.items.addAllIfNotEmpty(value)
                this@DMOrderListFragment.onListLoaded(this@DMOrderListFragment.items);

            }
        })
        observeData((viewModel as OrderPresenter?)?.getOrderPackageListData(), object : ValueListener<List<OrderPackageEntity>> {
            override fun accept(value: List<OrderPackageEntity>) {
                mActivity.dismissLoading()
                emptyViewAdapter?.notifyDataSetChanged()
            }
        })
        observeData((viewModel as OrderPresenter?)?.objectValue, object : ValueListener<Any> {
            override fun accept(value: Any?) {
                // Fires after a take or deliver action: it reloads the orders and clears params so
                // the reply rebuilds the adapter chain.
                mActivity.dismissLoading()
                (viewModel as OrderPresenter?)?.loadDMOrders(orderType)
                params = null
                emptyViewAdapter?.notifyDataSetChanged()
            }
        })
        observeData((viewModel as OrderPresenter?)?.stringValue, object : ValueListener<String> {
            // A string value is shown as a toast, and it also ends any pending loading or refresh
            // state.
            override fun accept(value: String) {
                mActivity.dismissLoading()
                view.findViewById<PullRefreshLayout>(R.id.pr_layout).finishRefresh()
                ToastUtils.show(context, value)
            }
        })
    }

    protected fun createOrderPresenter() = OrderPresenter(context)

    companion object Factory {

        // args should carry order_type, which initView reads.
        fun newInstance(args: Bundle): DMOrderListFragment {
            val fragment=DMOrderListFragment()
            fragment.arguments=args
            return fragment
        }
    }

}
