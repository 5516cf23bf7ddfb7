/*
 * Item decoration that gives each item a bottom offset of DensityUtil.dp2px(0), so no extra gap is
 * added below items.
 */
package com.priratec.hundredmetres.ui.free.mall

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.DensityUtil

/**
 * 图文详情 间距
 */
class GraphicDetailsSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.bottom = DensityUtil.dp2px(0)
    }
}
