/*
 * Fills wallet bill rows with an icon and title chosen by type, the formatted creation time and a
 * signed amount, over a background that depends on the highlight setting.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.formatMonthDayTime
import com.priratec.hundredmetres.formatNumber
import com.priratec.hundredmetres.model.WalletBillEntity
import com.priratec.hundredmetres.parseDate
import java.util.ArrayList

class WalletBillAdapter(context: Context, data: ArrayList<WalletBillEntity>, layoutRes: Int) :
    BaseAdapter<WalletBillEntity>(context, data, layoutRes) {
    private var highlight = false

    fun setHighlight(info: Boolean) {
        highlight = info
    }

    override fun convert(viewHolder: BaseViewHolder, item: WalletBillEntity, position: Int) {
        // highlight applies to every row alike and is read on each convert, so after setHighlight
        // only rows converted later change colour.
        viewHolder.itemView.setBackgroundColor(mContext.resources.getColor(if (highlight) R.color.common_bg else R.color.transparent))

        val type = item.type
        // Only type 1 is shown as an order; any other value, unknown ones included, gets the
        // withdrawal icon and title.
        viewHolder.setImageResource(R.id.iv_bill_type, if (type == 1) R.drawable.list_bill_type_order else R.drawable.list_bill_type_withdraw)
        viewHolder.setText(R.id.tv_bill_title, if (type == 1) "代拿订单" else "余额提现")

        val date = parseDate(item.create_at)
        // If parseDate returns null, null text is passed and no formatting is attempted.
        viewHolder.setText(R.id.tv_bill_time, if(date != null) date!!.formatMonthDayTime() else null)

        // The sign depends only on status: 1 gives "+" and any other value gives "-", placed
        // before formatNumber's text for present.
        viewHolder.setText(R.id.tv_bill_money, "${if (item.status == 1) "+" else "-"}${formatNumber(item.present)}")
    }
}
