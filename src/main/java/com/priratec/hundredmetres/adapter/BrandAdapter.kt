/*
 * Binds one brand row of a recycler list: the brand logo, the name, a discount summary line and up
 * to three goods slots. Each slot shows an image, a name, the current price and a struck-through
 * original price. convert uses isValidUrl to decide whether the logo address needs an https
 * prefix. It then loads the logo through Glide into BrandLogoTarget, which resizes the ImageView
 * to match the bitmap's aspect ratio. Taps on the goods slots go to an OnGoodsClickListener that
 * is set through setOnGoodsClickListener and read at tap time.
 */
package com.priratec.hundredmetres.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.util.Patterns
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.renvafen.adapter.recycler.BaseAdapter
import com.renvafen.adapter.recycler.holder.BaseViewHolder
import com.priratec.hundredmetres.R
import com.priratec.hundredmetres.model.BrandInfoEntity
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.setVisible
import java.net.MalformedURLException
import java.net.URL

class BrandAdapter(context: Context, data: ArrayList<BrandInfoEntity>, layoutId: Int) : BaseAdapter<BrandInfoEntity>(context, data, layoutId) {
    /**
     * Null until setOnGoodsClickListener is called. The slot handlers read it only when tapped, so
     * a listener set after binding still gets taps, and taps made before it is set do nothing.
     */
    private var listener: OnGoodsClickListener? = null

    override fun convert(baseViewHolder: BaseViewHolder?, entity: BrandInfoEntity?, i: Int) {
        val logo = baseViewHolder?.getView<ImageView>(R.id.iv_brand_logo)
        // A full address that passes the check is loaded as it is. Anything that fails, such as a
        // value starting with // and no scheme, goes to the prefixed branch.
        if (isValidUrl(entity?.brand_logo)) {
            Glide.with(mContext).load(entity?.brand_logo).asBitmap().placeholder(R.drawable.default_image_place).into(
                if (logo != null) BrandLogoTarget(logo) else null
            )
        } else {
            // logo urls without a scheme are loaded over https
            Glide.with(mContext).load("https:" + entity?.brand_logo).asBitmap().placeholder(R.drawable.default_image_place).into(
                if (logo != null) BrandLogoTarget(logo) else null
            )
        }
        baseViewHolder?.setText(R.id.tv_brand_name, entity?.brand_name)
        // Joins max_discount_amount and max_discount into a fixed Chinese template. A null entity
        // or field is printed as the text null by string concatenation.
        baseViewHolder?.setText(
            R.id.tv_brand_content,
            "领券最高立减" + entity?.max_discount_amount + "  |  单品低至" + entity?.max_discount + "折"
        )
        val goods = entity?.goods

        val tv_original_price1 = baseViewHolder?.getView<TextView>(R.id.tv_original_price1)
        val tv_original_price2 = baseViewHolder?.getView<TextView>(R.id.tv_original_price2)
        val tv_original_price3 = baseViewHolder?.getView<TextView>(R.id.tv_original_price3)

        val ll_brand_goods1 = baseViewHolder?.getView<LinearLayout>(R.id.ll_brand_goods1)
        val ll_brand_goods2 = baseViewHolder?.getView<LinearLayout>(R.id.ll_brand_goods2)
        val ll_brand_goods3 = baseViewHolder?.getView<LinearLayout>(R.id.ll_brand_goods3)

        // The three handlers are attached before the goods check, so they exist even when the row
        // has no goods. Each handler passes the brand's whole goods list, and the slot can be told
        // apart only by which callback fires.
        ll_brand_goods1?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null) {
                    listener?.onGoods1Click(goods)
                }
            }
        })
        ll_brand_goods2?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null) {
                    listener?.onGoods2Click(goods)
                }
            }
        })
        ll_brand_goods3?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null) {
                    listener?.onGoods3Click(goods)
                }
            }
        })

        // A null goods list returns without setting any slot. An empty list matches no
        // branch, so no slot text or image is set. With one item, slots 2 and 3 are made
        // invisible; with two, only slot 3 is hidden. From three on, goods past the third are not
        // shown.
        if (goods == null) {
            // If this holder was bound before, returning here leaves the slot texts, images and
            // visibility from that earlier row.
            return
        } else if (goods.size > 0 && goods.size < 2) {
            baseViewHolder?.loadImage(
                R.id.iv_brand_goods_pic1,
                goods[0]?.goods_img,
                R.drawable.default_image_place,
                10,
                true,
                true,
                true,
                true
            )
            baseViewHolder?.setText(R.id.tv_brand_goods_name1, goods[0]?.goods_name)
            baseViewHolder?.setText(R.id.tv_present_price1, "￥" + goods[0]?.goods_price)
            baseViewHolder?.setText(R.id.tv_original_price1, "￥" + goods[0]?.reserve_price)
            // Assigning flags sets them to exactly STRIKE_THRU_TEXT_FLAG and replaces any flags
            // the paint had, so the original price is drawn crossed out.
            tv_original_price1?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // INVISIBLE keeps the space of the hidden slots in the layout.
            ll_brand_goods2?.visibility = View.INVISIBLE
            ll_brand_goods3?.visibility = View.INVISIBLE
        } else if (goods.size > 1 && goods.size < 3) {
            baseViewHolder?.loadImage(
                R.id.iv_brand_goods_pic1,
                goods[0]?.goods_img,
                R.drawable.default_image_place,
                10,
                true,
                true,
                true,
                true
            )
            baseViewHolder?.loadImage(
                R.id.iv_brand_goods_pic2,
                goods[1]?.goods_img,
                R.drawable.default_image_place,
                10,
                true,
                true,
                true,
                true
            )
            baseViewHolder?.setText(R.id.tv_brand_goods_name1, goods[0]?.goods_name)
            baseViewHolder?.setText(R.id.tv_brand_goods_name2, goods[1]?.goods_name)
            baseViewHolder?.setText(R.id.tv_present_price1, "￥" + goods[0]?.goods_price)
            baseViewHolder?.setText(R.id.tv_present_price2, "￥" + goods[1]?.goods_price)
            baseViewHolder?.setText(R.id.tv_original_price1, "￥" + goods[0]?.reserve_price)
            baseViewHolder?.setText(R.id.tv_original_price2, "￥" + goods[1]?.reserve_price)
            tv_original_price1?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tv_original_price2?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // Slot 2 is made visible again because a holder last bound to a one-item row may have
            // left it INVISIBLE.
            ll_brand_goods2?.visibility = View.VISIBLE
            ll_brand_goods3?.setVisible(false)
        } else if (goods.size > 2) {
            baseViewHolder?.loadImage(
                R.id.iv_brand_goods_pic1,
                goods[0]?.goods_img,
                R.drawable.default_image_place,
                10,
                true,
                true,
                true,
                true
            )
            baseViewHolder?.loadImage(
                R.id.iv_brand_goods_pic2,
                goods[1]?.goods_img,
                R.drawable.default_image_place,
                10,
                true,
                true,
                true,
                true
            )
            baseViewHolder?.loadImage(
                R.id.iv_brand_goods_pic3,
                goods[2]?.goods_img,
                R.drawable.default_image_place,
                10,
                true,
                true,
                true,
                true
            )
            baseViewHolder?.setText(R.id.tv_brand_goods_name1, goods[0]?.goods_name)
            baseViewHolder?.setText(R.id.tv_brand_goods_name2, goods[1]?.goods_name)
            baseViewHolder?.setText(R.id.tv_brand_goods_name3, goods[2]?.goods_name)
            baseViewHolder?.setText(R.id.tv_present_price1, "￥" + goods[0]?.goods_price)
            baseViewHolder?.setText(R.id.tv_present_price2, "￥" + goods[1]?.goods_price)
            baseViewHolder?.setText(R.id.tv_present_price3, "￥" + goods[2]?.goods_price)
            baseViewHolder?.setText(R.id.tv_original_price1, "￥" + goods[0]?.reserve_price)
            baseViewHolder?.setText(R.id.tv_original_price2, "￥" + goods[1]?.reserve_price)
            baseViewHolder?.setText(R.id.tv_original_price3, "￥" + goods[2]?.reserve_price)
            tv_original_price1?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tv_original_price2?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            tv_original_price3?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG
            // Both slots are set back to VISIBLE for the same reason. With five goods, only
            // indices 0 to 2 are read.
            ll_brand_goods2?.visibility = View.VISIBLE
            ll_brand_goods3?.visibility = View.VISIBLE
        }
    }


    fun setOnGoodsClickListener(listener: OnGoodsClickListener) {
        this.listener = listener
    }


    /**
     * Glide target for the brand logo. It sets the bitmap and then changes the ImageView's layout
     * height.
     */
    class BrandLogoTarget(private val targetView: ImageView) : ImageViewTarget<Bitmap>(targetView) {

        // shows the bitmap and scales the view's height to keep the bitmap's aspect ratio
        override fun setResource(resource: Bitmap) {
            (view as ImageView).setImageBitmap(resource)
            val resourceWidth = resource.getWidth()
            val heightWidth = resource.getHeight()
            val viewWidth = this.targetView.width
            // The 0.1 factors cancel, so height is viewWidth / resourceWidth * bitmap height. For
            // example, a view 1080 pixels wide showing a 540 by 200 bitmap gives 108 / 54 * 200 =
            // 400. The width is read when the bitmap arrives, so a view whose width is still 0
            // gets height 0.
            val height = ((viewWidth * 0.1).toFloat() / (resourceWidth * 0.1).toFloat() * heightWidth).toInt()
            val lp = this.targetView.layoutParams
            lp.height = height
            // Reassigning layoutParams makes the view request a new layout with the new height.
            this.targetView.layoutParams = lp
        }
    }

    /**
     * Returns true only when the string parses as java.net.URL and also passes both
     * URLUtil.isValidUrl and the full-match Patterns.WEB_URL check. A parse failure is caught and
     * reported as false.
     */
    private fun isValidUrl(url: String?): Boolean {
        try {
            URL(url)
            return URLUtil.isValidUrl(url) && Patterns.WEB_URL.matcher(url).matches()
        } catch (e: MalformedURLException) {
            return false
        }

    }

    /**
     * Callbacks for the three goods slots. Each one receives the tapped row's entire goods list,
     * which is null if the entity or its goods is null, and the method name identifies the slot.
     */
    interface OnGoodsClickListener {
        fun onGoods1Click(goods: ArrayList<GoodsByCategoryEntity>?)
        fun onGoods2Click(goods: ArrayList<GoodsByCategoryEntity>?)
        fun onGoods3Click(goods: ArrayList<GoodsByCategoryEntity>?)
    }

}
