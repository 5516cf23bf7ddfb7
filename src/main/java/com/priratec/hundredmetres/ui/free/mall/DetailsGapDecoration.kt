/*
 * Sets each RecyclerView item's bottom offset to DensityUtil.dp2px(0) and leaves the other three
 * sides of outRect unchanged.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.utils.DensityUtil

class DetailsGapDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.bottom = DensityUtil.dp2px(0)
    }
}
