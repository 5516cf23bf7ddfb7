/*
 * Shows the wallet summary: balance, yesterday's income and withdrawable amount, with a short list
 * of the first bill page. Each time the fragment becomes visible, it asks WalletViewModel for the
 * wallet info and page 1 of the bills. Observers fill the amounts, replace the contents of
 * billList and bind the list, or, on an error string, dismiss the loading dialog and show a toast.
 * billList is shared by the adapter and the group header decoration, and billAdapter doubles as a
 * marker that the RecyclerView is already set up. It is cleared in onDestroyView, so a recreated
 * view gets a fresh setup. The buttons post StartBrotherEvent on RxBus to open the full bill list
 * or the withdraw screen.
 */
package com.priratec.hundredmetres.ui.wallet

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.DensityUtil
import com.renvafen.utils.DeviceUtils
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.addAllIfNotEmpty
import com.priratec.hundredmetres.adapter.WalletBillAdapter
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.MVVMFragment
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.base.ValueListener
import com.priratec.hundredmetres.formatDate
import com.priratec.hundredmetres.formatMoney
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.WalletBillEntity
import com.priratec.hundredmetres.model.WalletInfoEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.parseDate
import com.priratec.hundredmetres.widget.DividerDecoration
import com.priratec.hundredmetres.widget.GroupHeaderDecoration
import kotlinx.android.synthetic.main.fragment_wallet.*

/**
 * 钱包界面
 */
class WalletFragment : MVVMFragment<BasePresenter>(), View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.fragment_wallet
    }

    override fun initView(savedInstanceState: Bundle?) {
        // 沉浸式状态栏设置高度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat and later, the status bar height is added to the top block's height and to
            // the title bar's top margin, so the title sits below the status bar instead of under
            // it.
            val statusH = DeviceUtils.getStatusBarHeight(context)
            (view_wallet_top.layoutParams as ViewGroup.LayoutParams).height += statusH
            (title_bar.layoutParams as LinearLayout.LayoutParams).topMargin = statusH
        }
        // Back pops the parent fragment, since this screen is hosted inside another BaseFragment.
        title_bar.setLeftLayoutClickListener { (parentFragment as BaseFragment).pop() }
        btn_wallet_bill.setOnClickListener(this)
        btn_wallet_withdraw.setOnClickListener(this)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Amounts are masked until the wallet info observer replaces them with formatted values.
        tv_user_balance.text = "****"
        tv_income_money.text = "****"
        tv_withdraw_money.text = "****"
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        (viewModel as WalletViewModel?)?.loadWalletInfo()
        (viewModel as WalletViewModel?)?.loadWalletBillList(1, 1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 数据未加载时没有任何分隔线
        if (rv_bill_list.adapter != null) {
            val itemDecoration = rv_bill_list.getItemDecorationAt(0)
            if (itemDecoration is GroupHeaderDecoration) {
                itemDecoration.clearCache()
            }
        }
        // The old adapter belonged to the destroyed RecyclerView; resetting it makes
        // bindBillAdapter rebuild the layout manager, decorations and adapter on the next view.
        billAdapter = null
    }

    override fun createViewModel(): BasePresenter? = createWalletViewModel()

    protected fun createWalletViewModel(): WalletViewModel? {
        return WalletViewModel(context)
    }

    // The same instance is handed to the adapter and read by the header decoration, so it must be
    // mutated in place rather than reassigned.
    private val billList = arrayListOf<WalletBillEntity>()
    private var billAdapter: WalletBillAdapter? = null

    override fun onViewModelCreated() {
        super.onViewModelCreated()
        observeData((viewModel as WalletViewModel?)?.getWalletInfoData(), object : ValueListener<WalletInfoEntity> {
            override fun accept(v: WalletInfoEntity) {
                tv_user_balance.text = formatMoney(v.asset)
                tv_income_money.text = formatMoney(v.yesterday_income)
                tv_withdraw_money.text = formatMoney(v.withdraw_money)
            }
        })
        observeData((viewModel as WalletViewModel?)?.getWalletBillData(), object : ValueListener<MultiPageEntity<WalletBillEntity>> {
            override fun accept(v: MultiPageEntity<WalletBillEntity>) {
                val list = v.list
                // Clearing first makes each delivery replace the preview instead of appending to
                // it.
                billList.clear()
                billList.addAllIfNotEmpty(list)
                bindBillAdapter(billList)
            }
        })
        observeData((viewModel as WalletViewModel?)?.stringValue, object : ValueListener<String> {
            override fun accept(v: String) {
                mActivity.dismissLoading()
                ToastUtils.show(context, v)
            }
        })
    }

    private fun bindBillAdapter(ls: ArrayList<WalletBillEntity>) {
        // The first call after view creation builds everything; later calls only notify, because
        // the adapter already reads billList.
        if (billAdapter == null) {
            billAdapter = WalletBillAdapter(context, ls, R.layout.list_item_wallet_bill)
            // 绑定数据和分隔线
            rv_bill_list.layoutManager = LinearLayoutManager(context)
            // 分隔线
            rv_bill_list.addItemDecoration(DividerDecoration(context, LinearLayoutManager.HORIZONTAL, 1, context.resources.getColor(R.color.line_color)).apply {
                setMarginStart(DensityUtil.scaleSize(40))
            })
            // 分组头布局
            val groupHeaderDecoration = object : GroupHeaderDecoration() {
                override fun getHeaderText(position: Int): String? {
                    // Returns null for positions outside billList; for example, with 3 bills,
                    // position 3 has no header.
                    return if (position < 0 || position >= billList.size) null else {
                        parseDate(billList[position].create_at)?.formatDate()
                    }
                }
            }
            groupHeaderDecoration.setHeaderHeight(DensityUtil.scaleHeight(56))
            groupHeaderDecoration.setHeaderBgColor(resources.getColor(R.color.common_bg_dark))
            groupHeaderDecoration.setPaddingStart(DensityUtil.scaleWidth(20))
            groupHeaderDecoration.setTextColor(resources.getColor(R.color.text_primary_color))
            groupHeaderDecoration.setTextSize(DensityUtil.scaleSize(30))
            rv_bill_list.addItemDecoration(groupHeaderDecoration)
            rv_bill_list.adapter = billAdapter
        } else {
            billAdapter?.notifyDataSetChanged()
        }
    }

    // onClick
    override fun onClick(v: View) {
        when (v.id) {
            R.id.btn_wallet_bill -> {
                RxBus.getInstance().post(StartBrotherEvent(WalletBillFragment()))
            }
            R.id.btn_wallet_withdraw -> {
                // Returns quietly when wallet info has not arrived yet.
                val walletInfo = (viewModel as WalletViewModel?)?.getWalletInfoData()?.value ?: return
                // A withdrawable amount of zero or less shows a toast and does not open the
                // withdraw screen.
                if (walletInfo.withdraw_money <= 0.0) {
                    ToastUtils.show(context, "可提现余额不足")
                    return
                }
                // The withdrawable amount and remark are passed under the keys "withdraw_money"
                // and "withdraw_remark" for the withdraw screen to read.
                RxBus.getInstance().post(StartBrotherEvent(WithdrawFragment.newInstance(Bundle().apply {
                    this.putDouble("withdraw_money", walletInfo.withdraw_money)
                    this.putString("withdraw_remark", walletInfo.remarks)
                })))
            }
        }
    }

    companion object {

        /**
         * Creates the fragment with an empty arguments bundle.
         */
        fun newInstance(): WalletFragment {
            val args = Bundle()
            val fragment = WalletFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
