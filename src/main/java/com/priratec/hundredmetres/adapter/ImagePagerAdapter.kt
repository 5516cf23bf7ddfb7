/*
 * Supplies one ImageView per URL to an image carousel, reusing the passed-in view when there is
 * one. The URL list is set from outside through setImageUrls.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.widget.BasePagerAdapter

/**
 * 图片轮播适配器
 */
class ImagePagerAdapter(private val context: Context) : BasePagerAdapter() {
    private var imageUrls: ArrayList<String>? = null

    /**
     * A null list counts as zero pages.
     */
    override fun getCount(): Int = imageUrls?.size?:0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The cast assumes any reused convertView is an ImageView.
        val imageView = (convertView ?: ImageView(context)) as ImageView
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        ToastUtils.loadImage(context, imageView, imageUrls?.get(position), R.drawable.default_image_place)
        return imageView
    }

    fun setImageUrls(list: ArrayList<String>?) {
        imageUrls = list
    }
}
