/*
 * Reacts to a tap on any notice item, whatever its position, by posting a StartBrotherEvent on
 * RxBus that opens a new NoticeListFragment.
 */
package com.priratec.hundredmetres.ui.home

import android.view.View

import com.renvafen.adapter.recyclerview.ClickListeners
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.message.NoticeListFragment

object NoticeItemClickListener : ClickListeners.OnItemClickListener {
    override fun onItemClick(view: View, position: Int) {
        RxBus.getInstance().post(StartBrotherEvent(NoticeListFragment()))
    }
}
