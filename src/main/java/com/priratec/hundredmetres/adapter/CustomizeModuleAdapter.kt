/*
 * Binds each CustomizeModuleEntity to an image and a name, with default_img as the placeholder
 * image. helper and item are nullable: a null helper skips the row, and a null item passes nulls
 * to both calls.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.CustomizeModuleEntity

class CustomizeModuleAdapter(context: Context, data: ArrayList<CustomizeModuleEntity>, layoutResId: Int) : BaseAdapter<CustomizeModuleEntity>(context, data, layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: CustomizeModuleEntity?, position: Int) {
        helper?.loadImage(R.id.iv_customize_pic, item?.img, R.drawable.default_img)
        helper?.setText(R.id.tv_customize_name, item?.name)
    }
}
