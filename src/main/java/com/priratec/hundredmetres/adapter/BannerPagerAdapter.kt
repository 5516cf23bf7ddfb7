/*
 * Shows banner images in a looping ViewPager and opens a web page when a banner is tapped.
 * instantiateItem reuses or inflates a row, picks the banner by taking the page position modulo
 * the list size, loads its image, and adds a click listener. The listener posts a
 * StartBrotherEvent carrying a HomeWebViewFragment onto RxBus. setBanners supplies the list that
 * both getCount and instantiateItem read, so it has to be called before any pages appear.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renvafen.fragmentation.BaseFragment
import com.renvafen.utils.ToastUtils
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.base.RxBus
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.event.StartBrotherEvent
import com.priratec.hundredmetres.ui.web.HomeWebViewFragment
import com.priratec.hundredmetres.widget.LoopPagerAdapter

class BannerPagerAdapter(private val context: Context, pager: ViewPager) : LoopPagerAdapter<ViewPager>(pager) {
    private var banners: MutableList<BannerListEntity>? = null

    override fun instantiateItem(convertView: View?, container: ViewGroup, i: Int): View {
        var view = convertView
        if (convertView == null) {
            view = ToastUtils.inflate(context, R.layout.list_item_home_banner)
        }
        val banner = view!!.findViewById(R.id.iv_banner_image) as ImageView
        // Wraps the looping position into the list: with 3 banners, position 7 gives 7 % 3 = 1.
        // Without a list the divisor is 1, so id is 0 and the entity is null.
        val id = i % (if (banners != null) banners!!.size else 1)
        val bannerListEntity = if (banners != null) banners!![id] else null
        ToastUtils.loadImage(
            context,
            banner,
            bannerListEntity?.img,
            R.drawable.default_image_place,
            15,
            true,
            true,
            true,
            true
        )
        // Only banners with a non-empty url get a click handler.
        if (!TextUtils.isEmpty(bannerListEntity?.url)) {
            banner.setOnClickListener(BannerClickListener(bannerListEntity))
        }
        return view
    }

    override fun getCount(): Int {
        // Zero pages until setBanners has been called.
        return if (banners != null) banners!!.size else 0
    }

    fun setBanners(banners: MutableList<BannerListEntity>) {
        // Keeps the caller's list by reference, and nothing here refreshes the pager afterwards.
        this.banners = banners
    }

    private class BannerClickListener(private val entity: BannerListEntity?) : View.OnClickListener {

        override fun onClick(v: View) {
            val bundle = Bundle()
            // The fragment receives the banner address under the key "url" in its arguments
            // bundle.
            bundle.putString("url", entity?.url)
            RxBus.getInstance().post(StartBrotherEvent(
                HomeWebViewFragment.newInstance(
                    bundle
                ) as BaseFragment
            ))
        }
    }
}
