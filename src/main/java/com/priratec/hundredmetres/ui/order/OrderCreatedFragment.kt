/*
 * Shows a newly created order's details, loaded by its order number. initView reads the number
 * from the fragment arguments, and when the enter animation ends a loading indicator is shown and
 * the presenter is asked for the detail. Observers registered in onViewModelCreated answer: one
 * fills the text views from the returned entity, the other shows a message as a toast, and both
 * dismiss the indicator.
 */
package com.priratec.hundredmetres.ui.order

import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import com.renvafen.utils.DeviceUtils
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.model.OrderDetailEntity
import kotlinx.android.synthetic.main.fragment_order_created.*

class OrderCreatedFragment : MVVMFragment<OrderPresenter>() {
    private var orderNo : String? = null

    companion object {
        fun newInstance(args : Bundle) : OrderCreatedFragment {
            val fragment = OrderCreatedFragment()
            fragment.arguments =args
            return fragment
        }
    }
    // Returning true reports the back press as handled here, while the back-home button pops the
    // fragment.
    override fun onBackPressedSupport(): Boolean {
        return true
    }
    override fun getLayoutId(): Int {
        return R.layout.fragment_order_created
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onEnterAnimationEnd(savedInstanceState: Bundle?) {
        super.onEnterAnimationEnd(savedInstanceState)
        mActivity.showLoading()
        // Sends the number stored in initView; if viewModel is null no request is made and the
        // indicator stays up.
        viewModel?.loadOrderDetail(orderNo)
    }

    override fun createViewModel(): OrderPresenter {
        return OrderPresenter(context)
    }

    override fun initView(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Push the header below the translucent status bar
            val statusBarHeight = DeviceUtils.getStatusBarHeight(context)
            val layoutParams = view_order_top.layoutParams as ViewGroup.LayoutParams
            // A 48 px header with a 24 px status bar becomes 72 px tall.
            layoutParams.height = layoutParams.height + statusBarHeight

            (tv_title.layoutParams as LinearLayout.LayoutParams).topMargin = statusBarHeight
        }

        btn_back_home.setOnClickListener {
            pop()
        }
        // If the key is absent, orderNo stays null and loadOrderDetail receives null.
        orderNo = arguments.getString("order_no")

    }

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData(viewModel?.getOrderDetailData(), ValueListener<OrderDetailEntity> { t ->
            mActivity.dismissLoading()
            tv_user_name.text = t.name
            tv_receive_address.text = t.address
            tv_user_phone.text = t.tel
            tv_station_name.text = t.station_name
            tv_take_code.text = t.take_code
            tv_take_number.text = t.short_identifier
            tv_order_time.text = t.create_at
        })
        observeData(viewModel?.stringValue, ValueListener<String> { t ->
            mActivity.dismissLoading()
            ToastUtils.show(context, t)
        })
    }
}
