/*
 * Binds each address entry to a swipeable row: name, phone, a default tag, and one combined
 * address line. Three click targets, the row body, delete and edit, pass the row's entry to the
 * single listener set by setListener. Clicks are ignored until a listener is set.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.view.View
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.AddressListEntity

class AddressAdapter(context: Context, data: ArrayList<AddressListEntity>, layoutId: Int) : BaseAdapter<AddressListEntity>(context, data, layoutId) {
    private var listener: OnAddressActionListener? = null
    override fun convert(viewHolder: BaseViewHolder, item: AddressListEntity, position: Int) {
        viewHolder.setText(R.id.tv_user_name, item.name)
        viewHolder.setText(R.id.tv_user_phone, item.tel)
        // The tag shows only when is_default is exactly 1; any other value hides it.
        viewHolder.setVisible(R.id.tv_default_tag, item.is_default == 1)
        val areas = item.area?.split("-")
        // The area is split on "-". With three or more parts only the first two are joined, so
        // "A-B-C" becomes "AB". Otherwise the whole area string is kept. School, house and hostel
        // alias are then appended with no separators.
        viewHolder.setText(R.id.tv_user_address, (areas?.run {
            if (areas.size >= 3) areas[0] + areas[1] else item.area
        } ?: item.area) + item.school_name + item.house_name + item.hostel_alias)
        viewHolder.setOnClickListener(R.id.ll_swipe_main, object :View.OnClickListener{
            override fun onClick(p0: View?) {
                listener?.onItemClick(item)
            }

        })
        viewHolder.setOnClickListener(R.id.tv_swipe_delete, object :View.OnClickListener{
            override fun onClick(p0: View?) {
                listener?.onDelete(item)
            }

        })
        viewHolder.setOnClickListener(R.id.iv_address_edit, object :View.OnClickListener{
            override fun onClick(p0: View?) {
                listener?.onEdit(item)
            }

        })

    }

    fun setListener(listener: OnAddressActionListener) {
        this.listener = listener
    }

    interface OnAddressActionListener {
        fun onItemClick(address: AddressListEntity)
        fun onDelete(address: AddressListEntity)
        fun onEdit(address: AddressListEntity)
    }
}
