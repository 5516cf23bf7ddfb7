/*
 * Loads each string in the list as an image with Glide, first checking it as a web URL and
 * otherwise prepending an https scheme.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.util.Patterns
import android.webkit.URLUtil
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.renvafen.adapter.recycler.BaseAdapter
import com.priratec.hundredmetres.R
import java.net.MalformedURLException
import java.net.URL

/**
 * 图文详情适配器
 */

class GraphicDetailsAdapter(context: Context, data: ArrayList<String>, layoutId: Int) : BaseAdapter<String>(context, data, layoutId) {

    /**判断url是否合法*/
    private fun isValidUrl(url: String?): Boolean {
    // A string the URL constructor rejects, such as one with no scheme, returns false here;
    // otherwise both URLUtil and the WEB_URL pattern must accept it.
    try {
        URL(url)
    } catch (e: MalformedURLException) {
        return false
    }
    return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()
}

    override fun convert(viewHolder: BaseViewHolder?, s: String?, position: Int)  {
        val view: ImageView? = viewHolder?.getView(R.id.iv_graphic_details) as ImageView?

        if (isValidUrl(s)) {
        Glide.with(mContext)
                .load(s)
                .fitCenter()
                .placeholder(R.drawable.default_image_place).into(view)
    } else {
        // Any string that fails the check is loaded with https: in front, which turns a
        // scheme-relative address starting with two slashes into a full one.
        Glide.with(mContext)
                .load("https:"+s)
                .fitCenter()
                .placeholder(R.drawable.default_image_place).into(view)
    }
    }


}
