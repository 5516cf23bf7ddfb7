/*
 * Drives the home screen: a banner carousel, a scrolling notice strip, the user's order list with
 * pull-to-refresh, coupon and reward dialogs, and a one-shot location lookup shown in the header.
 * The fragment asks HomePresenter for data in onLazyInitView and onSupportVisible. Observers
 * registered in onViewModelCreated then push the results into adapters that setBanners, setNotices
 * and setOrders create on first use and only refresh afterwards. The notices and orders lists
 * belong to the fragment and are refilled in place, so the same instances are handed to the
 * adapters every time. Navigation to other screens goes through StartBrotherEvent posts on RxBus,
 * and the location client built after permissions are granted is torn down in onDestroyView.
 */
package com.priratec.hundredmetres.ui.home

import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.renvafen.adapter.recyclerview.ClickListeners
import com.renvafen.adapter.recyclerview.wrapper.EmptyStateAdapter
import com.renvafen.utils.DeviceUtils
import com.renvafen.utils.LogUtil
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.BaiMiApplication
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.UserPrefs
import com.priratec.hundredmetres.UserSession
import com.priratec.hundredmetres.adapter.BannerPagerAdapter
import com.priratec.hundredmetres.adapter.NoticeAdapter
import com.priratec.hundredmetres.adapter.OrderTakeAdapter
import com.priratec.hundredmetres.addAllIfNotEmpty
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.CouponListEntity
import com.priratec.hundredmetres.model.OrderCardInfoEntity
import com.priratec.hundredmetres.model.OrderListEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.ui.HighlightedActivity
import com.priratec.hundredmetres.ui.coupon.MyCouponFragment
import com.priratec.hundredmetres.ui.order.MyOrderFragment
import com.priratec.hundredmetres.ui.order.OrderCreateFragment
import com.priratec.hundredmetres.ui.order.OrderDetailFragment
import com.priratec.hundredmetres.widget.CouponReceiveDialog
import com.priratec.hundredmetres.widget.DurationScroller
import com.priratec.hundredmetres.widget.dialog.ReturnTicketDialog

import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : MVVMFragment<HomePresenter>(), View.OnClickListener, AMapLocationListener {

    // Created only by initLocation after the permission request succeeds, and stopped, destroyed
    // and nulled in onDestroyView.
    private var locationClient: AMapLocationClient? = null
    private var locationOption: AMapLocationClientOption? = null
    // Holds at most one reward dialog, because showRewardDialog dismisses any previous one before
    // building the next.
    private var rewardDialog: ReturnTicketDialog? = null

    // Called only from the order-card observer, with a non-null entity. If entity were null, both
    // counts would be interpolated as the text "null".
    private fun showRewardDialog(entity: OrderCardInfoEntity?) {
        if (rewardDialog != null) {
            rewardDialog?.dismiss()
            rewardDialog = null
        }
        // A fresh dialog is built on every call, so the typeface, texts and listener below are
        // applied to the instance that is about to be shown.
        rewardDialog = ReturnTicketDialog(activity)
        val tvCongratulations = rewardDialog?.findViewById<TextView>(R.id.tv_congratulations)
        val tvOrderQuantity = rewardDialog?.findViewById<TextView>(R.id.tv_order_quantity)
        val tvRaffleTicket = rewardDialog?.findViewById<TextView>(R.id.tv_raffle_ticket)
        // The font is loaded from assets on every call and applied to all three text views.
        val typeface = Typeface.createFromAsset(activity.assets, "fonts/fzzchjw.ttf")
        tvCongratulations?.typeface = typeface
        tvOrderQuantity?.typeface = typeface
        tvRaffleTicket?.typeface = typeface
        tvOrderQuantity?.text = "已连续下满${entity?.reach_num}单"
        tvRaffleTicket?.text = "获得抽奖券${entity?.draw_num}张"
        rewardDialog?.setListener(object : ReturnTicketDialog.OnReturnTicketListener {
            override fun onClose() {
                rewardDialog?.dismiss()
            }

            // Opens the coupon screen through RxBus and then closes the dialog.
            override fun onGo() {
                RxBus.getInstance()
                        .post(StartBrotherEvent(MyCouponFragment()))
                rewardDialog?.dismiss()
            }
        })

        // Back presses and outside touches are disabled, so only the close or go callbacks dismiss
        // the dialog.
        rewardDialog?.setCancelable(false)
        rewardDialog?.setCanceledOnTouchOutside(false)
        rewardDialog?.show()
    }

    private var bannerAdapter: BannerPagerAdapter? = null
    private var noticeAdapter: NoticeAdapter? = null
    private var orderAdapter: OrderTakeAdapter? = null
    // Wraps orderAdapter so the empty-order layout shows when there are no orders. Refreshes go
    // through this wrapper rather than the inner adapter.
    private var wrapperAdapter: EmptyStateAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun createViewModel(): HomePresenter {
        return HomePresenter(mContext)
    }

    // On KitKat and later, the header is made taller by the status bar height, and the location
    // label is pushed down by the same amount so it clears the bar. With a 24 px bar and a 150 px
    // header, the header becomes 174 px and the label's top margin becomes 24 px.
    override fun initView(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // make room for the translucent status bar
            val statusBarHeight = DeviceUtils.getStatusBarHeight(mContext)
            val topParams = view_home_top.layoutParams as ViewGroup.LayoutParams
            topParams.height += statusBarHeight
            val locationParams = tv_location_name.layoutParams as LinearLayout.LayoutParams
            locationParams.topMargin = statusBarHeight
        }
        iv_order_create.setOnClickListener(this)
        fl_my_order.setOnClickListener(this)
        btn_login.setOnClickListener(this)
        ll_tutorial.setOnClickListener(this)
    }

    // Fragment-owned backing lists. They are cleared and refilled in place rather than replaced,
    // so the list instance given to an adapter at creation is the one later updates modify.
    private val notices = ArrayList<String>()
    private val orders = ArrayList<OrderListEntity>()

    override fun onViewModelCreated() {
        super.onViewModelCreated()

        // Only a non-empty ArrayList updates the banners. An empty list, or any other List type,
        // leaves the current carousel as it is.
        observeData(viewModel?.getBannerList(), ValueListener<List<BannerListEntity>> {
            if (it is ArrayList<BannerListEntity> && it.isNotEmpty()) {
                setBanners(it)
            }
        })

        // addAllIfNotEmpty is used so that an empty or absent result leaves the list cleared, and
        // setNotices then runs with size 0.
        observeData(viewModel?.getNoticeList(), ValueListener<List<String>> {
            notices.clear()
            notices.addAllIfNotEmpty(it)
            setNotices(notices)
        })

        observeData(viewModel?.getOrderList(), ValueListener<List<OrderListEntity>> {
            orders.clear()
            orders.addAllIfNotEmpty(it)
            setOrders(orders)
        })

        // Coupon flow, step one: show the offer with its amount. Confirming starts the loading
        // indicator and asks the presenter to claim that coupon by id.
        observeData(viewModel?.getCoupon(), ValueListener<CouponListEntity> { coupon ->
            CouponReceiveDialog(mContext)
                    .buildDialog().setMoney(coupon.money).setConfirmListener(View.OnClickListener {
                        mActivity.showLoading()
                        viewModel?.loadCouponDetail(coupon.id)
                    }).setCancelable(false)
                    .show()
        })

        // Step two, on success: stop loading, show a success toast, then fetch order-card info,
        // which may lead to the reward dialog.
        observeData(viewModel?.getActionResult(), ValueListener<Any> {
            mActivity.dismissLoading()
            ToastUtils.show(mContext, "领取成功")
            viewModel?.loadOrderCardInfo()
        })


        // On a claim error the message is toasted, but order-card info is still fetched, so the
        // reward check runs whichever way the claim ends.
        observeData(viewModel?.getCouponError(), ValueListener<String> {
            mActivity.dismissLoading()
            ToastUtils.show(mContext, it)
            viewModel?.loadOrderCardInfo()
        })

        // Step three: a non-null order card opens the reward dialog.
        observeData(viewModel?.getOrderCard(), ValueListener<OrderCardInfoEntity> {
            if (it != null) {
                showRewardDialog(it)
            }
        })

        // Reloads the order list and stops the loading indicator, for example the one started
        // before cancelOrder. The wrapper is refreshed at once and again when the new list
        // arrives.
        observeData(viewModel?.objectValue, ValueListener<Any?> {
            viewModel?.loadOrderList()
            mActivity.dismissLoading()
            wrapperAdapter?.notifyDataSetChanged()
        })

        observeData(viewModel?.stringValue, ValueListener<String> {
            mActivity.dismissLoading()
            ToastUtils.show(mContext, it)
        })
    }

    // The first call swaps in the custom scroller, creates the adapter and attaches the page
    // listener. Later calls only replace the data. Either way, the dot row is reset to the real
    // banner count with dot 0 selected.
    private fun setBanners(banners: ArrayList<BannerListEntity>) {
        if (bannerAdapter == null) {
            // Must run before an adapter is set, so that the pager uses the replacement scroller
            // from its first page change.
            initScroller()
            bannerAdapter = BannerPagerAdapter(mContext, vp_home_banner)
            bannerAdapter?.setBanners(banners)
            vp_home_banner.adapter = bannerAdapter
            vp_home_banner.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Maps the pager position back to a real banner. With 3 banners, position 7
                    // gives dot 1. While the adapter is null the divisor falls back to 1, so the
                    // index is 0.
                    val index = position % (bannerAdapter?.getRealCount() ?: 1)

                    ll_dot_group.setSelectPosition(index)
                }
            })
        } else {
            bannerAdapter?.setBanners(banners)
            bannerAdapter?.notifyDataSetChanged()
        }
        ll_dot_group.setDotCount(bannerAdapter?.getRealCount() ?: 1, 0)
    }

    // The item count is set explicitly from the list size each time, and scrolling is restarted
    // after every refresh, not only on creation.
    private fun setNotices(notices: ArrayList<String>) {
        if (noticeAdapter == null) {
            noticeAdapter = NoticeAdapter(mContext, notices, R.layout.list_item_home_notice)
            noticeAdapter?.setItemCount(notices.size)
            rv_marquee_notice.adapter = noticeAdapter
            rv_marquee_notice.startScroll()
            noticeAdapter?.setOnItemClickListener(NoticeItemClickListener)
        } else {
            noticeAdapter?.setItemCount(notices.size)
            noticeAdapter?.notifyDataSetChanged()
            rv_marquee_notice.startScroll()
        }
    }


    // Creation wires up the layout manager, the 20 dp spacing, a scroll listener controlling
    // pull-to-refresh, the empty-state wrapper and the item and action listeners. Later calls just
    // refresh the wrapper, because the adapter already holds the orders list.
    private fun setOrders(orders: ArrayList<OrderListEntity>) {
        if (orderAdapter == null) {
            orderAdapter = OrderTakeAdapter(mContext, orders, R.layout.list_item_order_mall)
            rv_order_list.layoutManager = LinearLayoutManager(mContext)
            rv_order_list.addItemDecoration(BottomSpacingDecoration())
            rv_order_list.setOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    // An empty list counts as being at the top. Otherwise the first visible
                    // child's top edge is checked: 0 or more means the list is scrolled fully up,
                    // and only then is pull-to-refresh enabled. A top of -40 px, for example,
                    // disables it.
                    val topRowVerticalPosition = if (recyclerView.childCount == 0) 0 else recyclerView.getChildAt(0).top
                    sr_refresh_layout.isEnabled = topRowVerticalPosition >= 0//判断当前下拉刷新状态的
                }
            })
            wrapperAdapter = EmptyStateAdapter(mContext, orderAdapter)
            wrapperAdapter?.setEmptyView(R.layout.layout_order_empty_view)
            rv_order_list.adapter = wrapperAdapter
            orderAdapter?.setOnItemClickListener(object : ClickListeners.OnItemClickListener {
                override fun onItemClick(view: View, position: Int) {
                    val orderListEntity = orderAdapter?.getItem(position)
                    // Orders with type 1 and status 0 get a toast instead of a detail screen. Any
                    // other item, or a null lookup, opens OrderDetailFragment keyed by order
                    // number, which may be null.
                    if (orderListEntity != null && orderListEntity.type == 1 && orderListEntity.status == 0) {
                        ToastUtils.show(activity, "暂时无法查看详情")
                    } else {
                        val bundle = Bundle()
                        bundle.putString("order_no", orderListEntity?.order_number)
                        RxBus.getInstance()
                                .post(StartBrotherEvent(OrderDetailFragment.newInstance(bundle)))
                    }
                }
            })
            orderAdapter?.setListener(object : OrderTakeAdapter.OrderTakeListener {
                override fun onCancel(item: OrderListEntity) {
                    ConfirmDialogBuilder(mContext)
                            .builder()
                            .setTitle("提示")
                            .setMessage("您确定要取消该订单吗？")
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton(getString(R.string.confirm)) {
                                mActivity.showLoading()
                                // The fragment's own orders list is passed along with the item.
                                // The loading indicator shown just before is dismissed by the
                                // objectValue or stringValue observer.
                                viewModel?.cancelOrder(this@HomeFragment.orders, item)
                            }.show()
                }

                override fun onFreeTake(item: OrderListEntity) {
                    // create_type 1 together with order_id opens the create screen based on an
                    // existing order, unlike the plain create button, which sends create_type 2
                    // with no id.
                    val bundle = Bundle().apply {
                        putInt("create_type", 1)
                        putString("order_id", item.id)
                    }
                    RxBus.getInstance()
                            .post(StartBrotherEvent(OrderCreateFragment.newInstance(bundle)))
                }

                override fun onCall(item: OrderListEntity) {
                    // Status 3 dials transport_tel. Every other status dials delivery_tel.
                    val tel = if (item.status == 3) item.transport_tel else item.delivery_tel
                    ConfirmDialogBuilder(mContext)
                            .builder()
                            .setMessage(tel)
                            .setNegativeButton(getString(R.string.cancel), null)
                            .setPositiveButton("呼叫") {
                                // The call is placed only after the CALL_PHONE permission is
                                // granted. On denial, a dialog offers to open the app's permission
                                // settings instead.
                                XXPermissions.with(mActivity)
                                        .permission(Permission.CALL_PHONE)
                                        .request(object : OnPermission {
                                            override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                                                ToastUtils.callPhone(mContext, tel)
                                            }

                                            override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                                                ConfirmDialogBuilder(mContext)
                                                        .builder()
                                                        .setTitle("温馨提示")
                                                        .setMessage("此功能需要拨打电话权限，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                                                        .setNegativeButton(getString(R.string.cancel), null)
                                                        .setPositiveButton("带我去设置") {
                                                            XXPermissions.gotoPermissionSettings(mContext)
                                                        }.show()
                                            }

                                        })

                            }.show()
                }

            })
        } else {
            wrapperAdapter?.notifyDataSetChanged()
        }
    }

    // Runs once on first display. Three views get login guards, permissions and location are
    // requested, and banners (type 1) and notices are loaded. Pull-to-refresh starts disabled
    // until onSupportVisible or the scroll listener enables it.
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)

        UserSession.installLoginGuard(mContext, iv_order_create)
        UserSession.installLoginGuard(mContext, fl_my_order)
        UserSession.installLoginGuard(mContext, btn_login)
        requestLocationPermissions()
        viewModel?.loadBannerList(1)
        viewModel?.loadHomeNotice()
        sr_refresh_layout.isEnabled = false
        sr_refresh_layout.isRefreshing = false
        sr_refresh_layout.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light,
                android.R.color.holo_orange_light)
        sr_refresh_layout.setProgressBackgroundColorSchemeColor(Color.WHITE)
        sr_refresh_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The order reload is delayed by 1000 ms, and the spinner is stopped in the same
                // step, so it disappears after one second regardless of when the reload finishes.
                Handler().postDelayed({
                    viewModel?.loadOrderList()
                    sr_refresh_layout?.isRefreshing = false
                }, 1000)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops and destroys the client before dropping the references, so a later initLocation
        // starts from a new client.
        if (null != locationClient) {
            locationClient!!.stopLocation()
            locationClient!!.onDestroy()
        }
        locationClient = null
        locationOption = null
    }

    // Storage, fine location and phone-state permissions are requested together. hasPermission
    // starts location whatever the value of isAll, and noPermission offers a shortcut to the
    // settings page.
    private fun requestLocationPermissions() {
        XXPermissions.with(activity)
                .permission(Permission.Group.STORAGE)
                .permission(Permission.ACCESS_FINE_LOCATION)
                .permission(Permission.READ_PHONE_STATE)
                .request(object : OnPermission {
                    override fun hasPermission(granted: MutableList<String>, isAll: Boolean) {
                        initLocation()
                    }

                    override fun noPermission(denied: MutableList<String>, quick: Boolean) {
                        ConfirmDialogBuilder(mContext)
                                .builder()
                                .setTitle("温馨提示")
                                .setMessage("为了更优质的服务，请准允我们使用此项权限。可在-设置-应用-${getString(R.string.app_name)}-权限进行开启!")
                                .setNegativeButton(getString(R.string.cancel), null)
                                .setPositiveButton("带我去设置") {
                                    XXPermissions.gotoPermissionSettings(mContext)
                                }.show()
                    }
                })
    }

    // Builds a one-shot, battery-saving request that includes address data, uses the location
    // cache and Wi-Fi scanning, and rejects mock locations. The result arrives in
    // onLocationChanged, because this fragment is the listener.
    private fun initLocation() { //通过AmapLocationClient构造定位
        locationClient = AMapLocationClient(mContext)
        //设置高德location监听
        locationClient!!.setLocationListener(this)
        //初始化定位参数
        locationOption = AMapLocationClientOption()
        //设置定位模式为低功耗模式
        locationOption!!.locationMode = AMapLocationClientOption.AMapLocationMode.Battery_Saving
        //设置需要地址信息
        locationOption!!.setNeedAddress(true)
        //设置定位一次
        locationOption!!.isOnceLocation = true
        //设置开启定位缓存，不允许模拟定位
        locationOption!!.isLocationCacheEnable = true
        locationOption!!.isWifiActiveScan = true
        locationOption!!.isMockEnable = false
        //设置发起定位的间隔
        locationOption!!.interval = 1000 * 60
        //指定定位参数
        locationClient!!.setLocationOption(locationOption)



        //启动定位
        locationClient!!.startLocation()

    }

    // An error code of 0 counts as success. Province, city, district and adCode are then stored on
    // the application instance for use elsewhere, and the header shows the three names joined with
    // no separator, so "A", "B", "C" becomes "ABC". A null location or any other code logs the
    // error and shows the failure text.
    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation != null && aMapLocation.errorCode == 0) {
            LogUtil.i("AmapSuccess>>>" + aMapLocation.toString())
            val province = aMapLocation.province
            val city = aMapLocation.city
            val district = aMapLocation.district
            val adCode = aMapLocation.adCode
            BaiMiApplication.instance?.province = province
            BaiMiApplication.instance?.city = city
            BaiMiApplication.instance?.district = district
            BaiMiApplication.instance?.adCode = adCode
            tv_location_name.text = String.format("%1\$s%2\$s%3\$s",
                    province,
                    city,
                    district)
        } else {
            LogUtil.e("AmapError>>>location Error, ErrCode:"
                    + aMapLocation?.errorCode + ", errInfo:"
                    + aMapLocation?.errorInfo)
            tv_location_name.text = "定位失败"
        }
    }

    private fun startBannerCarousel() {
        vp_home_banner.setLifeCycle(0)
        LogUtil.d("开启广告轮播.................")
    }

    private fun stopBannerCarousel() {
        vp_home_banner.setLifeCycle(1)
        LogUtil.d("停止广告轮播.................")
    }

    // Uses reflection to replace ViewPager's private mScroller with a DurationScroller. Any
    // failure is only printed, and the pager keeps its default scroller.
    private fun initScroller() {
        try {
            val mScroller = ViewPager::class.java.getDeclaredField("mScroller")
            mScroller.isAccessible = true
            val scroller = DurationScroller(mContext)
            mScroller.set(vp_home_banner, scroller)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Only three ids have branches. Other views registered here, such as btn_login, fall through
    // with no action in this method.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.fl_my_order -> {
                RxBus.getInstance()
                        .post(StartBrotherEvent(MyOrderFragment()))
            }
            // create_type 2 with no order id opens the create screen for a new order.
            R.id.iv_order_create -> {
                val bundle = Bundle().apply { putInt("create_type", 2) }
                RxBus.getInstance()
                        .post(StartBrotherEvent(OrderCreateFragment.newInstance(bundle)))
            }
            R.id.ll_tutorial ->
                startActivity(Intent(activity, HighlightedActivity::class.java))
        }
    }

    // Runs on every return to this screen. When logged in, it enables refresh, hides the login
    // prompt and reloads orders and coupons. Otherwise it disables refresh, shows the prompt and
    // empties the orders list so the empty view appears. The carousel starts in both cases, and
    // onSupportInvisible stops it.
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (UserPrefs.instance?.isLoggedIn == true) {
            sr_refresh_layout.isEnabled = true
            fl_now_login.setVisible(false)
            viewModel?.loadOrderList()
            viewModel?.loadCoupon()
        } else {
            sr_refresh_layout.isEnabled = false
            fl_now_login.setVisible(true)
            orders.clear()
            setOrders(orders)
        }
        startBannerCarousel()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        stopBannerCarousel()
    }

    companion object {

        /**
         * Attaches an empty argument bundle, so arguments is non-null but holds no keys.
         */
        fun newInstance(): HomeFragment {
            val bundle = Bundle()
            val fragment = HomeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
