/*
 * Puts a fixed 20 dp gap above every item in the list it decorates, converted to pixels for the
 * screen's density.
 */
package com.priratec.hundredmetres.ui.order

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.DensityUtil

class SpaceItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.top = DensityUtil.dp2px(20)
    }
}
