/*
 * Binds coupon rows like CouponAdapter, switching between the coupon and raffle-ticket blocks by
 * kind and labelling tv_coupon_state from use_status, but it leaves summary colors alone and adds
 * a click path. Each bind attaches a new click handler to tv_coupon_state that reports the bound
 * item through CouponClickListener. The listener is read when the click happens, so setListener
 * may be called before or after rows are bound. Until it is set, clicks do nothing.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.LinearLayout
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.formatNumber
import com.priratec.hundredmetres.model.CouponListEntity
import com.priratec.hundredmetres.setVisible

class CouponClickAdapter(context: Context, data: ArrayList<CouponListEntity>, layoutResId: Int) : BaseAdapter<CouponListEntity>(context, data, layoutResId) {
    private fun setVisible(view: View, visible: Boolean) = view.setVisible(visible)


    private var listener: CouponClickListener? = null

    override fun convert(helper: BaseViewHolder, item: CouponListEntity, position: Int) {

        val llCouponLayout = helper.getView<LinearLayout>(R.id.ll_coupons)
        val llDrawLayout = helper.getView<LinearLayout>(R.id.ll_raffle)

        // Any kind other than 1 falls through to the raffle layout, so unknown kinds render as
        // raffle tickets.
        if (item.kind == 1) {
            val isEnable = (item.status == 1)
            helper.convertView.isEnabled = isEnable
            setVisible(llCouponLayout, true)
            setVisible(llDrawLayout, false)
            val reduceMoneyStr = "¥ ${formatNumber(item.money)}"
            val ssReduceMoney = SpannableString(reduceMoneyStr)
            ssReduceMoney.setSpan(RelativeSizeSpan(0.45f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            helper.setText(R.id.tv_reduce_money, ssReduceMoney)
            helper.setText(R.id.tv_coupon_title, item.name)

            helper.setText(R.id.tv_full_money, "满${formatNumber(item.satisfy_money)}可用")

            // Only the label changes here; no reason text or red color is applied, so the summary
            // shows the usage rule from remarks for every use_status.
            if (item.use_status == 0) {
                helper.setText(R.id.tv_coupon_state, "立即使用")
            } else if (item.use_status == 1) {
                helper.setText(R.id.tv_coupon_state, "不可用")
            } else {
                helper.setText(R.id.tv_coupon_state, "已使用")
            }

            helper.setText(R.id.tv_expired_date, "有效日期：${item.start_date} - ${item.end_date}")
            helper.setEnabled(R.id.tv_coupon_summary, isEnable)
            helper.setText(R.id.tv_coupon_summary, "使用规则:${item.remarks}")
        } else {
            val isEnable = (item.status == 1)
            helper.convertView.isEnabled = isEnable

            setVisible(llCouponLayout, false)
            setVisible(llDrawLayout, true)
            helper.setText(R.id.tv_draw_money, "抽奖券")
            helper.setText(R.id.tv_draw_date, "有效日期：${item.start_date} - ${item.end_date}")
            helper.setText(R.id.tv_draw_summary, "使用规则:${item.remarks}")
        }

        // Set outside the kind branch, so the handler is attached on every bind for both kinds and
        // captures the item of that bind.
        helper.setOnClickListener(R.id.tv_coupon_state, object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onCouponClick(item)
            }
        })
    }

    /**
     * Callback for the state button; it receives the entity that was bound when the handler was
     * attached.
     */
    interface CouponClickListener {
        fun onCouponClick(coupon: CouponListEntity)
    }

    fun setListener(listener: CouponClickListener) {
        this.listener = listener
    }
}
