/*
 * Adds a zero-pixel bottom offset under each row of the dispatch-time list, so the rows get no
 * extra spacing between them.
 */
package com.priratec.hundredmetres.ui.order

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.DensityUtil

class TimeItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.bottom = DensityUtil.dp2px(0)
    }
}
