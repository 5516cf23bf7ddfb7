/*
 * Item decoration used on the horizontal hot-keyword list in BaiMiSearchFragment; it sets only
 * each item's bottom offset, at zero dp.
 */
package com.priratec.hundredmetres.ui.free.search

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.renvafen.utils.DensityUtil

class InterfaceSpacingDecoration internal constructor() : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State?) {
        outRect.bottom = DensityUtil.dp2px(0)
    }
}
