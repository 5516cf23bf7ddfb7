/*
 * Gives every item in the RecyclerView it decorates a 20 dp bottom gap, converted to pixels on
 * each offset query.
 */
package com.priratec.hundredmetres.ui.home

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.renvafen.utils.DensityUtil

class BottomSpacingDecoration:RecyclerView.ItemDecoration(){
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = DensityUtil.dp2px(20)
    }
}
