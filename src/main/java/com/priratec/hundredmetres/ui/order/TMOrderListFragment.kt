/*
 * Shows a list of station orders, each holding buildings (arr) whose packages can be picked, and
 * sends the picked package ids together when the transport button is pressed. Loading starts with
 * the lazy auto-refresh or a pull-refresh, both of which go through resetPaging to loadTMOrders.
 * The orders observer replaces items and calls onListLoaded, which builds the adapter once and
 * connects the selection and action listeners. Those callbacks keep allChecked, the check-all
 * image and the comma-joined packageIds string up to date, and btnAKeyTransport submits that
 * string. Other observers fill packageList, reload the orders after a package action or a submit,
 * and show messages from stringValue.
 */
package com.priratec.hundredmetres.ui.order

import android.Manifest
import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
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
import com.priratec.hundredmetres.adapter.OrderListAdapter
import com.priratec.hundredmetres.base.BaseListFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.OrderBuildingEntity
import com.priratec.hundredmetres.model.OrderPackageEntity
import com.priratec.hundredmetres.model.TMOrderListEntity
import com.priratec.hundredmetres.setVisible
import kotlinx.android.synthetic.main.fragment_order_list.*
import java.util.IdentityHashMap

/**
 * Every presenter call casts viewModel to OrderPresenter, and every adapter call casts params to
 * OrderListAdapter, with safe calls, so a null in either one skips the call.
 */
class TMOrderListFragment : BaseListFragment<OrderPresenter, TMOrderListEntity, OrderListAdapter>(), View.OnClickListener {

    /**
     * Read from the arguments in initView and passed to every order and package load.
     */
    private var orderType = 0
    private var wrapperAdapter: EmptyStateAdapter? = null
    /**
     * Set to 0 and recounted in onItemSelected; it only matters when it equals items.size.
     */
    private var unselectedCount = 0
    private var selectedCount = 0
    /**
     * Together with checkedCount and uncheckedCount, this is set to 0 and recounted over every
     * building in onBuildingSelectChanged.
     */
    private var totalCount = 0
    /**
     * Holds the viewType of the last item reported as selected.
     */
    private var clickedIndex: Int = 0
    /**
     * Either 1 or 0. At 1, the transport button builds its ids from packageList instead of using
     * packageIds.
     */
    private var allChecked = 0
    private var checkedCount = 0
    private var uncheckedCount = 0
    /**
     * Filled by the package-list observer, which appends to it. It is cleared on a check-all tap
     * and when every station is unselected.
     */
    private var packageList = arrayListOf<OrderPackageEntity>()
    /**
     * A comma-prefixed join of ids. For example, ids 5 and 7 give ",5,7".
     */
    private var packageIdsRaw: String? = ""
    /**
     * packageIdsRaw without its first character, so ",5,7" becomes "5,7". This is the value passed
     * to submitOrderRequest.
     */
    private var packageIds: String? = ""
    private var pendingText: String = ""
    /**
     * When true, the next check-all tap selects all. It flips on every tap.
     */
    private var allSelectState: Boolean = true
    private var selectedIds = ArrayList<String>()



    override fun initView(savedInstanceState: Bundle?) {
        // The !! throws if the fragment has no arguments. newInstance sets them. getInt returns 0
        // when "order_type" is absent.
        orderType = arguments!!.getInt("order_type")

        // A pull gesture ends in resetPaging, which reloads the orders.
        pr_layout.setPullRefreshListener(object : OnPullRefreshListener() {
            override fun onRefresh() {
                super.onRefresh()
                resetPaging()
            }
        })

        // The transport bar is shown only for orderType 3.
        rl_transport.setVisible(orderType == 3)
        btnAKeyTransport.setOnClickListener(this)
        checkAll.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            // Sets the image and allChecked, then passes the flag to the adapter through
            // setOrderType before reloading.
            R.id.checkAll -> {
                if (allSelectState) {
                    checkAllImg.background = activity!!.resources.getDrawable(R.drawable.select)
                    allChecked = 1
                    (params as OrderListAdapter?)?.setOrderType(allChecked)
                } else {
                    checkAllImg.background = activity!!.resources.getDrawable(R.drawable.no_select)
                    allChecked = 0
                    (params as OrderListAdapter?)?.setOrderType(allChecked)
                }
                // The flip comes after the branch, so the first tap selects and the second tap
                // clears.
                allSelectState = !allSelectState
                (viewModel as OrderPresenter?)?.loadTMOrders(orderType)
                // packageList is cleared before the requests because the observer at 136 appends
                // each response. Without this, packages from earlier taps would build up.
                packageList.clear()
                // One loadTMPackages call is made per building. For example, two stations with 3
                // and 1 buildings give 4 requests. A station whose arr is null makes the !! throw.
                for (i in 0 until items.size) {
                    for (j in 0 until items[i].arr!!.size) {
                        (viewModel as OrderPresenter?)?.loadTMPackages(orderType, items[i].station_id, items[i].arr?.get(j)?.house_id, items[i].arr?.get(j)?.storey)
                    }
                }
            }
            // If allChecked is 0, the ids come from packageIds as left by onBuildingSelectChanged.
            R.id.btnAKeyTransport -> {
                if (allChecked == 1) {
                    // Each id is appended with a leading comma onto whatever packageIdsRaw already
                    // holds.
                    for(key in 0 until packageList.size) {
                         packageIdsRaw = packageIdsRaw + "," + packageList[key].id
                    }
                    // drop(1) removes the leading comma, and it returns an empty string for an
                    // empty input.
                    packageIds = packageIdsRaw?.drop(1)
                    Log.i("packageListAll", packageIds.toString())
                }
                // isEmpty is true for both null and "", and in that case a toast asks the user to
                // choose orders.
                if (!TextUtils.isEmpty(packageIds)) {
                    (viewModel as OrderPresenter?)?.submitOrderRequest(packageIds)
                    (viewModel as OrderPresenter?)?.loadTMOrders(orderType)
                    (params as OrderListAdapter?)?.notifyDataSetChanged()
                    packageIdsRaw = ""
                    packageIds = ""
                } else {
                    ToastUtils.show(activity,"请选择运输订单")
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.fragment_order_list

    /**
     * autoRefresh sets off the pull-refresh listener, so the first load also goes through
     * resetPaging.
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        pr_layout.autoRefresh()
    }

    override fun createViewModel(): OrderPresenter {
        return OrderPresenter(context)
    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        // This observer receives every orders response, whether it comes from a refresh, a
        // check-all tap or a reload after an action.
        observeData((viewModel as OrderPresenter?)?.getTMOrderListData(), ValueListener<List<TMOrderListEntity>> {
            // The refresh indicator is stopped only when hasNetworkResult reports true. The error
            // observer also stops it.
            if (hasNetworkResult((viewModel as OrderPresenter?)?.getTMOrderListData())) {
                pr_layout.finishRefresh()
            }

            // items is cleared before adding, so each response replaces the earlier list instead
            // of extending it.
            items.clear()
            items.addAllIfNotEmpty(it)

            // The first call builds the adapter. Later calls only notify the wrapper.
            onListLoaded(items)
        })
        observeData((viewModel as OrderPresenter?)?.getOrderPackageListData(), ValueListener<List<OrderPackageEntity>> {
                // Appends rather than replaces, so the packages of several buildings gather here,
                // one response per request from the check-all loop.
                packageList.addAllIfNotEmpty(it)
                mActivity.dismissLoading()
                wrapperAdapter?.notifyDataSetChanged()
        })
        // This runs after a package action finishes: it reloads the orders and hides the loading
        // indicator shown before tmDeliverPackage.
        observeData((viewModel as OrderPresenter?)?.objectValue, ValueListener<Any> {
            (viewModel as OrderPresenter?)?.loadTMOrders(orderType)
            mActivity.dismissLoading()
            wrapperAdapter?.notifyDataSetChanged()
        })
        // This runs after submitOrderRequest: it reloads the orders, shows a success toast and
        // hides loading.
        observeData((viewModel as OrderPresenter?)?.getSubmitResultData(), ValueListener<Any> {
            (viewModel as OrderPresenter?)?.loadTMOrders(orderType)
            ToastUtils.show(activity,"运输成功")
            mActivity.dismissLoading()
            wrapperAdapter?.notifyDataSetChanged()
        })
        // Closes both the loading indicator and the refresh indicator so neither stays open, then
        // shows the message as a toast.
        observeData((viewModel as OrderPresenter?)?.stringValue, ValueListener<String> {
            mActivity.dismissLoading()
            pr_layout.finishRefresh()
            ToastUtils.show(context,it)
        })
    }

    override fun onListLoaded(list: ArrayList<TMOrderListEntity>) {
        // params holds the adapter, so it is null only before the first load.
        if (this.params == null) {
            val adapter = OrderListAdapter(context, list, R.layout.list_item_order_tm)
            params = adapter
            setupLinearLayout(rv_order_list, DividerItemDecoration.VERTICAL)
            // The wrapper, not OrderListAdapter, is attached to the RecyclerView, so the observers
            // notify wrapperAdapter.
            wrapperAdapter = object : EmptyStateAdapter(context, params as RecyclerView.Adapter<*>?) {
                override fun onBindEmptyView(emptyView: View) {
                    super.onBindEmptyView(emptyView)
                    val tvEmptyTitle = emptyView.findViewById<TextView>(R.id.tv_empty_title)
                    tvEmptyTitle.text = "暂无数据"
                }
            }
            wrapperAdapter?.setEmptyView(R.layout.view_loading_data_empty)
            rv_order_list.adapter = wrapperAdapter

            (params as OrderListAdapter?)?.setSelectListener(object : OrderListAdapter.SelectListener {
                override fun onItemSelected(stationId: String?, model: OrderBuildingEntity?, viewType: Int, imgSelect: Boolean) {
                    // On select, the stored ids are cleared and this building's packages are
                    // loaded. The check-all state turns on only when every station's flag is true.
                    // For example, 3 items with 3 flagged set allChecked to 1.
                    if (imgSelect) {
                        setPackageIdsRaw("")
                        (viewModel as OrderPresenter?)?.loadTMPackages(orderType, stationId, model?.house_id, model?.storey)
                        clickedIndex = viewType
                        selectedCount = 0
                        for (x in 0 until items.size) {
                            if (items[x].flag) {
                                selectedCount += 1
                            }
                        }
                        if (selectedCount == items.size) {
                            checkAllImg.background = activity!!.resources.getDrawable(R.drawable.select)
                            allChecked = 1
                        }
                    } else {
                        unselectedCount = 0
                        for (x in 0 until items.size) {
                            if (!items[x].flag) {
                                unselectedCount += 1
                            }
                        }
                        // The ids and packageList are reset only when no station is flagged.
                        // Partly unselecting leaves them as they are.
                        if (unselectedCount == items.size) {
                            setPackageIdsRaw("")
                            packageList.clear()
                            checkAllImg.background = activity!!.resources.getDrawable(R.drawable.no_select)
                            allChecked = 0
                        }
                    }
                }

                // The items parameter shadows the fragment's list, so the counts come from the
                // adapter's list.
                override fun onBuildingSelectChanged(stationId: String?, viewType: Int, hasSelectAll: Boolean, selectedBuilding: IdentityHashMap<String, String>?, items: ArrayList<TMOrderListEntity>) {
                    checkedCount = 0
                    uncheckedCount = 0
                    totalCount = 0
                    // Always set to 0 here, so after any building change the transport button uses
                    // packageIds built below.
                    allChecked = 0
                    for (x in 0 until items.size) {
                        for (y in 0 until items[x].arr!!.size) {
                            totalCount += 1
                            if (items[x].arr!!.get(y).flag) {
                                checkedCount += 1
                            }else{
                                uncheckedCount+=1
                            }
                        }
                    }
                    // Compares across every building of every station. For example, 4 buildings
                    // with 3 flagged show no_select.
                    if (checkedCount==totalCount){
                        checkAllImg.background = activity!!.resources.getDrawable(R.drawable.select)
                    }else{
                        checkAllImg.background = activity!!.resources.getDrawable(R.drawable.no_select)
                    }
                    selectedIds.clear()
                    setPackageIdsRaw("")
                    setPackageIds("")
                    // collects the selected package ids
                    selectedBuilding?.mapValues {
                        selectedIds.add(it.value)
                    }
                    // Ids "5" and "7" produce ",5,7", and substring(1) turns that into "5,7".
                    if (selectedIds.size > 0) {
                        for (i in 0 until selectedIds.size) {
                            setPackageIdsRaw(getPackageIdsRawText() + ("," + selectedIds[i]))
                        }
                        setPackageIds(getPackageIdsRawText()?.substring(1))
                        Log.i("packageListAll", getPackageIdsText().toString())
                    }
                }
            })

            (params as OrderListAdapter?)?.setListener(object : OrderListAdapter.OrderActionListener {
                // The loading indicator shown here is hidden by the package-list observer when the
                // packages arrive.
                override fun onBuildingClick(stationId: String?, model: OrderBuildingEntity) {
                    mActivity.showLoading()
                    (viewModel as OrderPresenter?)?.loadTMPackages(orderType, stationId, model.house_id, model.storey)
                }

                // The dialog's cancel button passes a null listener, so cancelling sends no
                // request.
                override fun onPackageChanged(stationId: String?, houseId: String?, model: OrderPackageEntity) {
                    // Confirmation for transport. The result arrives through objectValue,
                    // which reloads the orders.
                    ConfirmDialogBuilder(context).builder()
                        .setTitle("提示")
                        .setMessage("您确定要运输吗？")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                mActivity.showLoading()
                                (viewModel as OrderPresenter?)?.tmDeliverPackage(stationId, houseId, model)
                            }
                        })
                        .show()
                }

                // The confirm button shows loading before the request.
                override fun onPackageSelected(stationId: String?, houseId: String?, model: OrderPackageEntity) {
                    // Confirmation for sorting, which calls tmTakePackage rather than
                    // tmDeliverPackage.
                    ConfirmDialogBuilder(context).builder()
                        .setTitle("提示")
                        .setMessage("您确定要分拣吗？")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                mActivity.showLoading()
                                (viewModel as OrderPresenter?)?.tmTakePackage(stationId, houseId, model)
                            }
                        })
                        .show()
                }

                // Offers to call the package's tel. Confirming asks for CALL_PHONE first.
                override fun onPackageClick(item: OrderPackageEntity) {
                    val tel = item.tel
                    ConfirmDialogBuilder(context).builder()
                        .setMessage("是否跟${tel}进行通话")
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setPositiveButton(getString(R.string.confirm), object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                XXPermissions.with(mActivity).permission(Manifest.permission.CALL_PHONE).request(object : OnPermission {
                                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                        // Dials only after the permission is granted.
                                        ToastUtils.callPhone(context, tel)
                                    }

                                    // When the permission is denied, a second dialog offers to
                                    // open the app's permission settings.
                                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                        ConfirmDialogBuilder(context).builder()
                                            .setTitle("温馨提示")
                                            .setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                                            .setNegativeButton(getString(R.string.cancel), null)
                                            .setPositiveButton("带我去设置", object : View.OnClickListener {
                                                override fun onClick(v: View?) {
                                                    XXPermissions.gotoPermissionSettings(context)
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
            // The adapter already exists, so it only needs a notify through the wrapper.
            wrapperAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Runs the base reset, then reloads the orders for orderType. Both the pull-refresh and the
     * auto-refresh reach this method.
     */
    override fun resetPaging() {
        super.resetPaging()
        (viewModel as OrderPresenter?)?.loadTMOrders(orderType)
    }

    /**
     * These accessors are how the adapter listener objects read and write packageIdsRaw and
     * packageIds.
     */
    fun setPackageIdsRaw(text: String?) {
        this.packageIdsRaw = text
    }

    fun setPackageIds(text: String?) {
        this.packageIds = text

    }

    fun getPackageIdsRawText(): String? {
        return packageIdsRaw
    }

    fun getPackageIdsText(): String? {
        return packageIds
    }

    companion object {

        /**
         * args should carry the "order_type" int read in initView, because arguments!! throws when
         * no bundle is set.
         */
        fun newInstance(args: Bundle): TMOrderListFragment {
            val fragment = TMOrderListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
