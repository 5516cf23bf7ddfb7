/*
 * Spaces the prize rows 20 dp below every item and 20 dp above only the first, so adjacent rows
 * are separated by a single gap instead of a doubled one.
 */
package com.priratec.hundredmetres.ui.invite

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.utils.DensityUtil

class PrizeItemDecoration : RecyclerView.ItemDecoration() {
    /**
     * 设置item边缘
     */
    override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State?) {
        val position = parent.getChildLayoutPosition(view)

        val padding = DensityUtil.dp2px(20).toInt()

        outRect.top = if (position == 0) {
            padding
        } else {
            0
        }

        outRect.bottom = padding
    }
}
