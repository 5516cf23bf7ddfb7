/*
 * Sets the bottom offset of every item to the pixel value DensityUtil.dp2px gives for 0 dp, with
 * no other spacing.
 */
package com.priratec.hundredmetres.ui.order

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.DensityUtil

internal class OrderCreateBottomSpaceDecorationAlt : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.bottom = DensityUtil.dp2px(0)
    }
}
