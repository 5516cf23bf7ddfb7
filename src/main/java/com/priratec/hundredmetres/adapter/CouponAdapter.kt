/*
 * Binds one CouponListEntity row in one of two layouts: kind 1 fills the money coupon block, any
 * other kind fills the raffle-ticket block, and the unused block is hidden. status 1 enables the
 * row and its state and summary views. use_status picks the state label and summary text. The two
 * color fields keep each summary view's default colors, so a red reason from one item does not
 * stay on a recycled row that is bound to another item.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.widget.LinearLayout
import android.widget.TextView
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.formatNumber
import com.priratec.hundredmetres.model.CouponListEntity
import com.priratec.hundredmetres.setVisible

class CouponAdapter(context: Context, data: ArrayList<CouponListEntity>, layoutResId: Int) : BaseAdapter<CouponListEntity>(context, data, layoutResId) {
    private fun setVisible(view: android.view.View, visible: Boolean) = view.setVisible(visible)
    /**
     * Default colors of tv_coupon_summary, captured on the first coupon bind; drawSummaryColors
     * does the same for tv_draw_summary.
     */
    private var couponSummaryColors: ColorStateList? = null
    private var drawSummaryColors: ColorStateList? = null


    override fun convert(helper: BaseViewHolder, item: CouponListEntity, position: Int) {

        val llCouponLayout = helper.getView<LinearLayout>(R.id.ll_coupons)
        val llDrawLayout = helper.getView<LinearLayout>(R.id.ll_raffle)

        if (item.kind == 1) {
            val isEnable = (item.status == 1)
            helper.convertView.isEnabled = isEnable
            setVisible(llCouponLayout, true)
            setVisible(llDrawLayout, false)
            val reduceMoneyStr = "¥ ${formatNumber(item.money)}"
            val ssReduceMoney = SpannableString(reduceMoneyStr)
            // The span covers index 0 to 1, which is the "¥" sign alone, and draws it at 45% size
            // so the amount after it stands out.
            ssReduceMoney.setSpan(RelativeSizeSpan(0.45f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            helper.setText(R.id.tv_reduce_money, ssReduceMoney)
            helper.setText(R.id.tv_coupon_title, item.name)

            helper.setText(R.id.tv_full_money, "满${formatNumber(item.satisfy_money)}可用")
            helper.setEnabled(R.id.tv_coupon_state, isEnable)
            val tvSummary = helper.getView<TextView>(R.id.tv_coupon_summary)
            // Resets the color to the cached default before the use_status branch, which may paint
            // it red. On the first bind the view's own colors are stored and applied, so each
            // later row starts from that state.
            tvSummary.setTextColor(couponSummaryColors ?: tvSummary.textColors.also { couponSummaryColors = it })

            // 0 reads as usable, 1 shows the reason in red, and every other value, including
            // unknown ones, is treated as used.
            if (item.use_status == 0) {
                //可用
                helper.setText(R.id.tv_coupon_state, "立即使用")
            }else if (item.use_status == 1) {
                //不可用
                helper.setText(R.id.tv_coupon_state, "不可用")
                tvSummary.text = "不可用原因：${item.remarks}"
                tvSummary.setTextColor(Color.RED)
            } else {
                //已使用
                helper.setText(R.id.tv_coupon_state, "已使用")
                tvSummary.text = "使用规则：${item.remarks}"
            }

            helper.setText(R.id.tv_expired_date, "有效日期：${item.start_date} - ${item.end_date}")
            helper.setEnabled(R.id.tv_coupon_summary, isEnable)
            // Runs after the use_status branch, so the summary label follows status. status 1 with
            // remarks "x" shows "可用范围：x", and any other status shows "不可用原因：x".
            helper.setText(R.id.tv_coupon_summary, "${if (isEnable) "可用范围" else "不可用原因"}：${item.remarks}")
        } else {
            val isEnable = (item.status == 1)
            helper.convertView.isEnabled = isEnable
            setVisible(llCouponLayout, false)
            setVisible(llDrawLayout, true)
            helper.setText(R.id.tv_draw_money, "抽奖券")
            helper.setText(R.id.tv_draw_date, "有效日期：${item.start_date} - ${item.end_date}")
            //使用状态 0 未使用 1 不可用 2 已使用
            val tvSummary = helper.getView<TextView>(R.id.tv_draw_summary)
            // Uses the same cache idea as the coupon branch, kept in its own field because the
            // raffle summary view has its own defaults.
            tvSummary.setTextColor(drawSummaryColors ?: tvSummary.textColors.also { drawSummaryColors = it })

            if (item.use_status == 0) {
                //可用
                helper.setText(R.id.tv_draw_state, "立即使用")
            }else if (item.use_status == 1) {
                //不可用
                helper.setText(R.id.tv_draw_state, "不可用")
                tvSummary.text = "不可用原因：${item.remarks}"
                tvSummary.setTextColor(Color.RED)
            } else {
                //已使用
                helper.setText(R.id.tv_draw_state, "已使用")
                tvSummary.text = "使用规则：${item.remarks}"
            }
        }
    }
}
