/*
 * Shows one order's details and lets the user pay for, edit or cancel it. initView reads the
 * "order_no" argument and wires both buttons to this fragment. Once the enter animation ends, the
 * order presenter is asked for that order, and the detail observer fills the views and keeps the
 * order number. The menu button reads the presenter's cached detail to choose between a pay
 * dialog, the edit screen or closing. Presenter results come back through observers that start a
 * payment, navigate, close the screen or show a toast, most of them dismissing the loading
 * indicator first.
 */
package com.priratec.hundredmetres.ui.order

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.utils.DeviceUtils
import com.renvafen.utils.ToastUtils
import com.renvafen.widget.AppTitleBar
import com.renvafen.widget.ConfirmDialogBuilder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.R as ViewIds
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.OrderDetailEntity
import com.priratec.hundredmetres.model.OrderPayEntity
import com.priratec.hundredmetres.setVisible
import com.priratec.hundredmetres.widget.PayDialog
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements View.OnClickListener itself, so both buttons registered in initView are handled by
 * the single onClick at the end of the class.
 */
class OrderDetailFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {

    companion object {
        /**
         * The bundle should carry "order_no", because initView reads it from arguments before any
         * data is loaded.
         */
        fun newInstance(args: Bundle): OrderDetailFragment {
            val orderDetailFragment = OrderDetailFragment()
            orderDetailFragment.arguments = args
            return orderDetailFragment
        }
    }

    // data
    private var orderNo: String? = null
    private var orderId: String? = null
    /**
     * Order number from the last delivered detail, used by the cancel dialog. It stays null until
     * the detail observer has run once.
     */
    private var orderNumber: String? = null

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows the loading indicator and requests the detail for orderNo, which initView has already
     * set; the detail observer dismisses the indicator. The cast to a nullable type only tolerates
     * a null view model, and a view model of another type would throw here.
     */
    public override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mActivity.showLoading()
        val presenter = viewModel as OrderPresenter?
        presenter?.loadOrderDetail(orderNo)
    }

    override fun getLayoutId(): Int
        = R.layout.fragment_order_detail


    /**
     * Treats the input as Unix seconds and multiplies it by 1000 for the millisecond Date
     * constructor, then formats it in the device's default time zone. For example, 0 gives
     * 1970-01-01 00:00:00 in a UTC zone, and 86400 gives 1970-01-02 00:00:00.
     */
    fun formatTime(timestamp: Long): String {
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(timestamp * 1000)
        val formattedTime = simpleDateFormat.format(date)
        Log.d("xxx-------->", "转换后时间: $formattedTime")
        return formattedTime
    }

    /**
     * Reached through createViewModel, so this presenter becomes the viewModel that every other
     * method casts to OrderPresenter.
     */
    protected fun createPresenter(): OrderPresenter {
        return OrderPresenter(context)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // On KitKat and later, the top background view grows by the status bar height and the
        // title bar is pushed down by the same margin. Both parameter objects are changed in place
        // rather than reassigned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val statusBarHeight = DeviceUtils.getStatusBarHeight(context)
            val topView: View = view!!.findViewById(ViewIds.id.view_order_top)
            var layoutParams = topView.layoutParams
            layoutParams.height += statusBarHeight
            val titleBar: AppTitleBar = view!!.findViewById(ViewIds.id.title_bar)
            var titleParams = titleBar.layoutParams as LinearLayout.LayoutParams
            titleParams.topMargin = statusBarHeight
        }
        view!!.findViewById<AppTitleBar>(ViewIds.id.title_bar).setLeftLayoutClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                pop()
            }
        })
        // Must run before onEnterAnimationEnd, which passes orderNo to loadOrderDetail.
        orderNo = arguments.getString("order_no")
        view!!.findViewById<Button>(ViewIds.id.btn_order_menu).setOnClickListener(this)
        view!!.findViewById<Button>(ViewIds.id.btn_order_cancel).setOnClickListener(this)
    }

    public override fun createViewModel(): BasePresenter? {
        return createPresenter()
    }

    /**
     * Registers one observer per presenter stream, and every listener captures the same presenter
     * reference.
     */
    override fun onViewModelCreated() {
        super.onViewModelCreated()
        val presenter = viewModel as OrderPresenter?
        observeData(
            presenter?.getOrderDetailData(),
            object : ValueListener<OrderDetailEntity> {
                public override fun accept(value: OrderDetailEntity) {
                    mActivity.dismissLoading()
                    // Both fields are refreshed on every delivery, so the cancel dialog always
                    // uses the latest order number.
                    orderId = value.id
                    orderNumber = value.order_number
                    val orderStatus = value.status
                    val activity = getActivity()
                    // Statuses 1 to 5 map to fixed labels. Any other status, 0 included, is
                    // labelled by type, so an unsorted order of type 2 gets the label that matches
                    // the pay case in onClick.
                    view!!.findViewById<TextView>(ViewIds.id.tv_order_status).text =
                        when (orderStatus) {
                            1 -> "未分拣"
                            2 -> "已分拣"
                            3 -> "运输中"
                            4 -> "配送中"
                            5 -> "已完成"
                            else -> if (value.type == 1) "待下单" else "待支付"
                        }
                    // start_delivery_time must be a numeric string of seconds. The !! throws when
                    // it is null, and parseLong throws on non-numeric text.
                    view!!.findViewById<TextView>(ViewIds.id.tv_deliver_time).text =
                        "您的订单将于" + formatTime(java.lang.Long .parseLong(value.start_delivery_time!!)) + "开始配送"

                    // The three step images act as a progress row. Status 1 or 2 sets nn1, nn22
                    // and nn33; status 3 or 4 sets nn11, nn2 and nn33; status 5 sets nn11, nn22
                    // and nn3. Any other status leaves the backgrounds already shown.
                    when (orderStatus) {
                        1, 2 -> {
                            view!!.findViewById<ImageView>(ViewIds.id.iv_status_img1)
                                .setBackground(activity.resources.getDrawable(R.drawable.nn1))
                            view!!.findViewById<ImageView>(ViewIds.id.iv_status_img2)
                                .setBackground(activity.resources.getDrawable(R.drawable.nn22))
                            view!!.findViewById<ImageView>(ViewIds.id.iv_status_img3)
                                .setBackground(activity.resources.getDrawable(R.drawable.nn33))
                        }
                        3, 4 -> {
                            view!!.findViewById<ImageView>(ViewIds.id.iv_status_img1)
                                .setBackground(activity.resources.getDrawable(R.drawable.nn11))
                            view!!.findViewById<ImageView>(ViewIds.id.iv_status_img2)
                                .setBackground(activity.resources.getDrawable(R.drawable.nn2))
                            view!!.findViewById<ImageView>(ViewIds.id.iv_status_img3)
                                .setBackground(activity.resources.getDrawable(R.drawable.nn33))
                        }
                        5 -> {
                            view!!.findViewById<ImageView>(ViewIds.id.iv_status_img1)
                                .setBackground(activity.resources.getDrawable(R.drawable.nn11))
                            view!!.findViewById<ImageView>(ViewIds.id.iv_status_img2)
                                .setBackground(activity.resources.getDrawable(R.drawable.nn22))
                            view!!.findViewById<ImageView>(ViewIds.id.iv_status_img3)
                                .setBackground(activity.resources.getDrawable(R.drawable.nn3))
                        }
                    }
                    var tv_delivery_time = view!!.findViewById<TextView>(ViewIds.id.tv_delivery_time)
                    // The expected delivery line shows only for statuses 1 to 4, so it is hidden
                    // for status 0, status 5 and anything else.
                    tv_delivery_time.setVisible(orderStatus in 1..4)
                    tv_delivery_time.text = String.format(
                        "预计送达时间  %1\$s前送达",
                        value.deliver_time
                    )

                    // 订单金额
                    view!!.findViewById<TextView>(ViewIds.id.tv_order_money).text =
                        String.format("¥%1\$s", value.pay_price)
                    // 用户信息
                    view!!.findViewById<TextView>(ViewIds.id.tv_user_name)
                        .setText(value.name)
                    view!!.findViewById<TextView>(ViewIds.id.tv_user_phone)
                        .setText(value.tel)
                    view!!.findViewById<TextView>(ViewIds.id.tv_receive_address)
                        .setText(value.address)
                    // 取货信息
                    view!!.findViewById<TextView>(ViewIds.id.tv_station_name)
                        .setText(value.station_name)
                    view!!.findViewById<TextView>(ViewIds.id.tv_take_code).text =
                        (value.take_code)
                    view!!.findViewById<TextView>(ViewIds.id.tv_take_number).text =
                        (value.short_identifier)
                    view!!.findViewById<TextView>(ViewIds.id.tv_order_time).text =
                        (value.create_at)
                    // Pay types 0 to 3 have fixed labels, and any other value falls to the
                    // catch-all label.
                    view!!.findViewById<TextView>(ViewIds.id.tv_pay_type).text = when (value.pay_type) {
                        0 -> "未支付"
                        1 -> "支付宝"
                        2 -> "微信"
                        3 -> "抵扣券"
                        else -> "其他"
                    }
                    var btn_order_menu = view!!.findViewById<Button>(ViewIds.id.btn_order_menu)
                    // The button pays an unpaid paid order (status 0, type 2) and edits an unsorted
                    // one (status 1), the two cases onClick acts on; otherwise it is hidden.
                    btn_order_menu.setVisible(orderStatus == 0 && value.type==2 || orderStatus == 1)
                    // The third label only appears while the button is hidden, because visibility
                    // uses the same two conditions.
                    btn_order_menu.setText(if (orderStatus == 0 && value.type == 2) "立即支付" else if (orderStatus == 1) "修改订单" else "返回")

                }
            }
        )
        observeData(
            presenter?.getOrderPayData(),
            object : ValueListener<OrderPayEntity> {
                // Alipay parameters win when both are present. When neither is present, nothing
                // starts and only the loading indicator is dismissed.
                public override fun accept(value: OrderPayEntity) {
                    mActivity.dismissLoading()

                    val aliPay = value.aliPay
                    val wxPay = value.wxPay
                    if (aliPay != null) {
                        presenter?.startPayment(aliPay, value.orderNO)
                    } else if (wxPay != null) {
                        presenter?.payWithWeChat(wxPay, value.orderNO)
                    }
                }
            }
        )
        observeData<Any?>(
            presenter?.objectValue,
            object : ValueListener<Any?> {
                // Any value on this stream, whatever its content, dismisses loading and closes the
                // screen.
                public override fun accept(value: Any?) {
                    mActivity.dismissLoading()
                    pop()
                }
            }
        )
        observeData<String>(
            presenter?.getPayResultData(),
            object : ValueListener<String> {
                // Each pay-result value replaces this screen with OrderCreatedFragment for the
                // given order number. This listener does not dismiss the loading indicator.
                public override fun accept(orderNumber: String) {
                    val args = Bundle()
                    args.putString("order_no", orderNumber)
                    startWithPop(OrderCreatedFragment.newInstance(args))
                }
            }
        )
        observeData<String>(
            presenter?.stringValue,
            object : ValueListener<String> {
                // The parameter holds the text shown in the toast, whatever its name says.
                public override fun accept(orderNumber: String) {
                    mActivity.dismissLoading()
                    ToastUtils.show(context, orderNumber)
                }
            }
        )

    }

    override fun onClick(view: View) {
        val presenter = viewModel as OrderPresenter?
        var id = view.id
        if (id == R.id.btn_order_menu) {
            // Reads the presenter's cached detail rather than the fragment's fields, so the button
            // does nothing until a detail has loaded.
            var orderDetail = presenter?.getOrderDetailData()?.value
            orderDetail?.let {
                val orderStatus = it.status
                // The conditions match the visibility rule in the detail observer: status 0 with
                // type 2 pays, and status 1 edits.
                if (orderStatus==0 && it.type == 2){
                    PayDialog(context)
                        .create()
                        .setPrice(it.pay_price)
                        .setListener(object : PayDialog.PayDialogListener {
                            public override fun onPayTypeSelected(payType: Int) {
                                mActivity.showLoading()
                                // The chosen pay type and the order number go to loadOrderPay. Its
                                // result reaches the pay observer, which starts the Alipay or
                                // WeChat payment.
                                presenter?.loadOrderPay(it.order_number, payType)
                            }
                        })
                        .setCancelable(false)
                        .show()

                } else if (orderStatus==1){
                    // The edit screen gets the order's type and number, and startWithPop removes
                    // this screen from the stack.
                    val bun = Bundle()
                    bun.putInt("edit_type", it.type)
                    bun.putString("order_no", it.order_number)
                    startWithPop(OrderEditFragment.newInstance(bun))
                } else{
                    // Any other status just closes the screen, the same as the button's fallback
                    // label suggests.
                    pop()
                }
            }
        } else if (id == R.id.btn_order_cancel) {
            // Cancelling needs confirmation. Only the positive button acts, calling cancelOrder
            // with orderNumber, which is still null if no detail has arrived yet.
            ConfirmDialogBuilder(context)
                    .builder()
                    .setTitle("提示")
                    .setMessage("您确定要取消该订单吗？")
                    .setNegativeButton(getString(R.string.cancel), null)
                    .setPositiveButton(

                        getString(R.string.confirm),
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                mActivity.showLoading()
                                presenter?.cancelOrder(orderNumber)
                            }
                        }
                    )
                    .show()
        }
    }

}
