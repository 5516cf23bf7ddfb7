/*
 * Supplies four full-size guide images to a pager, reusing a passed-in ImageView when given one.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.widget.BasePagerAdapter

class GuidePagerAdapter(private val context: Context) : BasePagerAdapter() {

    override fun getCount(): Int {
        return 4
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val imageView: ImageView
        // A recycled view is cast back to ImageView, since every view this adapter returns is one.
        if (null == convertView) imageView = ImageView(context)
        else imageView = convertView as ImageView

        imageView.scaleType = ImageView.ScaleType.FIT_XY

        // Positions 0 to 2 map to the first three images; any other position, including 3, gets
        // guide_d.
        val imageRes: Int =
        when(position){
        0 -> R.drawable.guide_a
        1 -> R.drawable.guide_b
        2 -> R.drawable.guide_c
        else -> R.drawable.guide_d
    }

        imageView.setImageResource(imageRes)
        return imageView
    }
}
