/*
 * Turns a tap on a goods row into navigation. It reads the entity at the tapped position and packs
 * its ids, image, category name and the whole entity into a Bundle with status and type fixed at
 * 1. It then posts a StartBrotherEvent carrying a new ShoppingDetailsFragment on RxBus.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.os.Bundle
import android.view.View

import com.renvafen.adapter.recyclerview.ClickListeners
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent

import java.util.ArrayList

internal class GoodsClickListener : ClickListeners.OnItemClickListener {
    /**
     * Stored by reference, not copied, so positions must match the list the adapter is currently
     * showing.
     */
    private val list: ArrayList<GoodsByCategoryEntity>

    constructor(data: ArrayList<GoodsByCategoryEntity>) {
        list = data
    }

    override fun onItemClick(v: View?, position: Int) {
        val args = Bundle()
        args.putInt("status", 1)
        args.putInt("type", 1)
        args.putString("good_id", list[position].goods_id)
        args.putString("cid", list[position].cid)
        args.putString("good_image", list[position].goods_img)
        args.putString("category_name", list[position].category_name)
        args.putParcelable("goodsDetailsData", list[position])
        RxBus.getInstance().post(StartBrotherEvent(ShoppingDetailsFragment.newInstance(args)))
    }

}
