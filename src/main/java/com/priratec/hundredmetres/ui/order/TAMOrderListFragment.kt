/*
 * Shows one station's orders as a pull-to-refresh list of buildings, where each building row can
 * be expanded to list its packages. A package can be sorted after a confirm dialog, or its phone
 * number can be called. A refresh goes through resetPaging to the presenter, and the
 * getTAMOrderData observer refills items and calls onListLoaded. The first onListLoaded call
 * builds the BuildingAdapter in params, wraps it in the EmptyStateAdapter in adapter and wires the
 * click listeners; later calls only redraw through that wrapper. stationId comes from a sticky
 * SelectStationEvent and is passed to every presenter request, so requests sent before such an
 * event carry null.
 */
package com.priratec.hundredmetres.ui.order

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.RecyclerView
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
import com.priratec.hundredmetres.addAllIfNotEmpty
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.adapter.BuildingAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.DelegatingObserver
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.OrderBuildingEntity
import com.priratec.hundredmetres.model.OrderPackageEntity
import com.priratec.hundredmetres.model.TAMOrderListEntity
import com.priratec.hundredmetres.model.event.SelectStationEvent
import kotlinx.android.synthetic.main.fragment_order_list.*

class TAMOrderListFragment : BaseListFragment<BasePresenter, OrderBuildingEntity, BuildingAdapter>() {

    // Read once in initView from the "order_type" argument, so it stays 0 when the key is missing;
    // a value of 1 makes onListLoaded expand every building and request its packages.
    private var orderType = 0
    // Stays null until a SelectStationEvent arrives and is passed unchanged to every presenter
    // load.
    private var stationId: String? = null

    // This wrapper, not params, is attached to the RecyclerView, so every redraw in this class is
    // sent to it.
    private var adapter: EmptyStateAdapter? = null

    // Runs on a station change: it resets the scroll position and then starts the refresh layout,
    // so the list is reloaded for the new stationId.
    private fun scrollListToTop() {
        rv_order_list?.scrollToPosition(0)
        pr_layout?.autoRefresh()
    }

    override fun getLayoutId(): Int = R.layout.fragment_order_list

    // A null params means this is the first delivery, so the adapters and listeners are built only
    // once; each later delivery just re-runs the order-type-1 expansion and redraws.
    override fun onListLoaded(items: ArrayList<OrderBuildingEntity>) {
        if (params == null) {
            params = (
                BuildingAdapter(
                    context, items, R.layout.list_item_order_new_building, orderType, "")
            )

            setupLinearLayout(rv_order_list, 1)

            // Sets the empty view's title each time it is bound, because the shared empty layout
            // carries no text of its own.
            adapter = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }

            // The empty layout is set before the wrapper is attached, so an empty first list
            // already shows it.
            adapter?.setEmptyView(R.layout.view_loading_data_empty)
            rv_order_list.adapter = adapter

            // Order type 1 shows every building expanded and loads its packages at once
            for (i in items.indices) {
                if (orderType == 1) {
                    (items[i] as OrderBuildingEntity).expand = true
                    (viewModel as OrderPresenter?)?.loadTAMPackages(
                        orderType,
                        (items[i] as OrderBuildingEntity).school_id,
                        stationId,
                        (items[i] as OrderBuildingEntity).house_id,
                        (items[i] as OrderBuildingEntity).storey,
                        (items[i] as OrderBuildingEntity).package_id
                    )
                }
            }

            (params!! as BuildingAdapter).setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                // If the building is expanded or its arr is already filled, the click only flips
                // expand and redraws that row. Otherwise it shows loading and requests the
                // packages, leaving expand untouched. For example, a collapsed row with arr null
                // sends a request, while a collapsed row with arr set just opens.
                override fun onItemClick(v: View?, position: Int) {
                    val buildingAdapter = (params as BuildingAdapter?)!!
                    val building = buildingAdapter.getDataList()[position] as OrderBuildingEntity
                    if (building.expand || building.arr != null) {
                        building.expand = !building.expand
                        // The position comes from the inner adapter's list and is passed straight
                        // to the wrapper.
                        adapter!!.notifyItemChanged(position)
                    } else {
                        mActivity.showLoading()
                        (viewModel as OrderPresenter?)?.loadTAMPackages(
                            orderType,
                            building.school_id,
                            stationId,
                            building.house_id,
                            building.storey,
                            building.package_id
                        )
                    }
                }
            })

            (params as BuildingAdapter?)?.setPackageListener(object :
                BuildingAdapter.PackageSelectListener {
                // Nothing is sent until the user confirms. The loading shown then is dismissed by
                // the objectValue observer, or by the stringValue observer when the presenter
                // posts a message.
                override fun onPackageSelected(fatherId: String?, pack: OrderPackageEntity) {
                    ConfirmDialogBuilder(context)
                        .builder()
                        .setTitle("提示")
                        .setMessage("您确定要分拣吗？")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(
                            getString(R.string.confirm),
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    mActivity.showLoading()
                                    (viewModel as OrderPresenter?)?.tamHandlePackage(fatherId, pack)
                                }
                            })
                        .show()
                }

                override fun onPackageUnselected(fatherId: String?, pack: OrderPackageEntity) {

                }

                // The number is read before the dialog opens. Confirming asks for CALL_PHONE, and
                // a refusal leads to a second dialog that can open the app's permission settings.
                override fun onPackageClick(pack: OrderPackageEntity) {
                    val tel = pack.tel
                    ConfirmDialogBuilder(context)
                        .builder()
                        .setMessage("是否跟" + tel + "进行通话")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(
                            getString(R.string.confirm),
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    XXPermissions.with(mActivity)
                                        .permission(Manifest.permission.CALL_PHONE)
                                        .request(object : OnPermission {
                                            override fun hasPermission(
                                                granted: MutableList<String>,
                                                isAll: Boolean
                                            ) {
                                                // CALL_PHONE is the only permission requested, so
                                                // this callback alone decides that the call is
                                                // placed.
                                                ToastUtils.callPhone(context, tel)
                                            }

                                            // A refusal never dials. It only explains where the
                                            // permission can be turned on and offers a button to
                                            // go there.
                                            override fun noPermission(
                                                denied: MutableList<String>,
                                                quick: Boolean
                                            ) {
                                                ConfirmDialogBuilder(context).builder()
                                                    .setTitle("温馨提示")
                                                    .setMessage(
                                                        "此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-" + getString(
                                                            R.string.app_name) + "-权限进行开启!")
                                                    .setNegativeButton(getString(R.string.cancel), null)
                                                    .setPositiveButton(
                                                        "带我去设置",
                                                        object : View.OnClickListener {
                                                            override fun onClick(v: View?) {
                                                                XXPermissions.gotoPermissionSettings(
                                                                    context)
                                                            }
                                                        })
                                                    .show()
                                            }
                                        })
                                }
                            })
                        .show()
                }
            })
        } else {
            // A refreshed list is a new set of entities, so for order type 1 each building is
            // expanded again and its packages are requested again.
            for (i in items.indices) {
                if (orderType == 1) {
                    (items[i] as OrderBuildingEntity).expand = true
                    (viewModel as OrderPresenter?)?.loadTAMPackages(
                        orderType,
                        (items[i] as OrderBuildingEntity).school_id,
                        stationId,
                        (items[i] as OrderBuildingEntity).house_id,
                        (items[i] as OrderBuildingEntity).storey,
                        (items[i] as OrderBuildingEntity).package_id
                    )
                }
            }
            // Redraws through the wrapper so that it can switch between the list and the empty
            // view.
            adapter?.notifyDataSetChanged()
        }

    }

    override fun initView(savedInstanceState: Bundle?) {
        // The value is fixed for the fragment's life. It comes from the bundle given to
        // newInstance.
        orderType = arguments.getInt("order_type")

        pr_layout
            .setPullRefreshListener(object : OnPullRefreshListener() {
                override fun onRefresh() {
                    super.onRefresh()
                    // Pull-to-refresh goes through resetPaging, which also reloads the station
                    // orders for the current stationId.
                    resetPaging()
                }
            })
        // This list view never shows the rl_transport area.
        rl_transport.setVisible(false)
    }

    // The subscription is sticky, so a station chosen before this fragment subscribed is still
    // delivered here. Before the first list load params is null, so the id is only stored and the
    // first refresh then uses it.
    override fun subscribeEvents() {
        super.subscribeEvents()

        RxBus.getInstance().addDisposable(this, RxBus.getInstance()
            .observeSticky(SelectStationEvent::class.java)
            .subscribeWith(object : DelegatingObserver<SelectStationEvent>() {
                override fun handle(event: SelectStationEvent) {
                    stationId = event.stationId
                    if (params as BuildingAdapter? != null) scrollListToTop()
                }
            }))
    }

    // After the base reset, the station's orders are requested again for the current orderType and
    // stationId.
    override fun resetPaging() {
        super.resetPaging()

        (viewModel as OrderPresenter?)?.loadStationOrderCounts(orderType, stationId)
    }

    // Every cast of viewModel to OrderPresenter in this class depends on this factory.
    override fun createViewModel(): BasePresenter = newOrderPresenter()

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        // The data is ignored; the spinner stops only when hasNetworkResult reports a network
        // answer for this data.
        observeData((viewModel as OrderPresenter?)?.getTAMOrderListData(), object : ValueListener<List<TAMOrderListEntity>> {
            override fun accept(data: List<TAMOrderListEntity>?) {
                if (hasNetworkResult((viewModel as OrderPresenter?)?.getTAMOrderListData()))
                    pr_layout.finishRefresh()
            }
        })

        // Null data is skipped and leaves the list unchanged. A null or empty arr leaves items
        // empty after the clear, so the wrapper shows the empty view.
        observeData((viewModel as OrderPresenter?)?.getTAMOrderData(), object : ValueListener<TAMOrderListEntity> {
            override fun accept(data: TAMOrderListEntity?) {
                if (data != null) {
                    val buildingEntities = data.arr

                    pr_layout.finishRefresh()
                    items.clear()
                    items.addAllIfNotEmpty(buildingEntities)
                    onListLoaded(items)
                }
            }
        })

        // The data itself is not read here. The observer ends the loading started by a row click
        // and redraws the whole list so that expanded rows show their packages.
        observeData((viewModel as OrderPresenter?)?.getOrderPackageListData(),
            object : ValueListener<List<OrderPackageEntity>> {
                override fun accept(data: List<OrderPackageEntity>?) {
                    mActivity.dismissLoading()
                    adapter?.notifyDataSetChanged()
                }
            })

        observeData((viewModel as OrderPresenter?)?.objectValue, object : ValueListener<Any?> {
            override fun accept(data: Any?) {
                // Runs after a confirmed removal. The station's orders are reloaded so the list
                // drops the package just sorted.
                mActivity.dismissLoading()
                (viewModel as OrderPresenter?)?.loadStationOrderCounts(orderType, stationId)
                adapter?.notifyDataSetChanged()
            }
        })

        // Every message posted by the presenter ends both the loading dialog and the pull spinner,
        // so a pending request cannot leave either one running.
        observeData((viewModel as OrderPresenter?)?.stringValue, object : ValueListener<String> {
            override fun accept(data: String?) {
                mActivity.dismissLoading()
                pr_layout.finishRefresh()
                ToastUtils.show(context, data)
            }
        })
    }

    protected fun newOrderPresenter() = OrderPresenter(context)

    // The list is first loaded when the fragment first becomes visible, not when its view is
    // created.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        pr_layout.autoRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Releases the station subscription that subscribeEvents registered under this fragment,
        // so no event reaches a destroyed view.
        RxBus.getInstance().removeDisposables(this)
    }

    companion object {

        /**
         * The bundle should carry "order_type"; without it the fragment runs as order type 0.
         */
        fun newInstance(args: Bundle): TAMOrderListFragment {
            val fragment = TAMOrderListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
