/*
 * Holds one product's detail record and converts it to and from an Android Parcel so it can be
 * passed between components. writeToParcel emits the fields in a fixed order, and createFromParcel
 * reads them back in that same order through the constructor. Each nullable list is preceded by a
 * 1/0 presence flag and, when present, its size. Coupon entries are written and read by
 * GoodsByCategoryCouponEntity itself. The two sequences must change together, because adding,
 * removing or reordering one field shifts every later read.
 */
package com.priratec.hundredmetres.model

import android.os.Parcel
import android.os.Parcelable

/**
 * All properties are nullable vars, so any field may be null on either side of the parcel.
 */
data class ShoppingDetailsEntity (
        /**
         * 商品名称
         */
        var goods_name: String?,
        /**
         * 唯一标识
         */
        var goods_id: String?,
        /**
         *商品轮播图
         */
        var image_arr: ArrayList<String>?,
        /**
         * 店铺名
         */
        var shop_name: String?,
        /**
         * 下单价
         */
        var reserve_price: String?,
        /**
         * 劵后价
         */
        var goods_price: String?,
        /**
         *销量
         */
        var goods_sales: String?,

        /**
         * 优惠券信息
         */
        var coupon: ArrayList<GoodsByCategoryCouponEntity>?,
        /**
         * 优惠券金额
         */
        var coupon_money: String?,
        /**
         *商品url
         */
        var goods_url: String?,
        /**
         *其他
         */
        var supplier_code: String?,
        /**
         * 店铺LOGO
         */
        var shop_logo: String?,
        /**
         * 大额优惠券标志
         */
        var discount: String?,
        /**
         * 详情图
         */
        var detail_pics: ArrayList<String>?
): Parcelable {

    /**
     * The field order here must match the constructor parameter order used by createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goods_name)
        parcel.writeString(goods_id)
        // The property is copied to a local because a var cannot be smart-cast after the null
        // check. For example, ["a","b"] writes 1, 2, "a", "b", while null writes only 0.
        val imageArr = image_arr
        if (imageArr != null) {
            parcel.writeInt(1)
            parcel.writeInt(imageArr.size)
            for (i in imageArr) {
                parcel.writeString(i)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(shop_name)
        parcel.writeString(reserve_price)
        parcel.writeString(goods_price)
        parcel.writeString(goods_sales)
        val couponList = coupon
        if (couponList != null) {
            parcel.writeInt(1)
            parcel.writeInt(couponList.size)
            for (i in couponList) {
                // Each coupon appends its own fields here, and the flags value 0 is passed
                // regardless of the incoming flags.
                i.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(coupon_money)
        parcel.writeString(goods_url)
        parcel.writeString(supplier_code)
        parcel.writeString(shop_logo)
        parcel.writeString(discount)
        val detailPics = detail_pics
        if (detailPics != null) {
            parcel.writeInt(1)
            parcel.writeInt(detailPics.size)
            for (i in detailPics) {
                parcel.writeString(i)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the creator through a member named CREATOR, which this named companion
     * supplies.
     */
    companion object CREATOR : Parcelable.Creator<ShoppingDetailsEntity> {
        override fun createFromParcel(parcel: Parcel): ShoppingDetailsEntity {
            // Kotlin evaluates the arguments left to right, so each read consumes the parcel in
            // constructor order.
            return ShoppingDetailsEntity(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // The size is read only after a nonzero flag. A zero flag gives null,
                        // while flag 1 with size 0 gives an empty list.
                        val size = parcel.readInt()
                        ArrayList<String>(size).apply {
                            for (i in 0 until size) {
                                add(parcel.readString())
                            }
                        }
                    } else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        ArrayList<GoodsByCategoryCouponEntity>(size).apply {
                            for (i in 0 until size) {
                                // Each coupon's CREATOR consumes exactly the fields its
                                // writeToParcel produced.
                                add(GoodsByCategoryCouponEntity.CREATOR.createFromParcel(parcel))
                            }
                        }
                    } else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // This is the last field, so nothing is read after this list.
                        val size = parcel.readInt()
                        ArrayList<String>(size).apply {
                            for (i in 0 until size) {
                                add(parcel.readString())
                            }
                        }
                    } else null)
        }

        /**
         * Returns an array of the requested size, filled with nulls.
         */
        override fun newArray(size: Int): Array<ShoppingDetailsEntity?> {
            return arrayOfNulls(size)
        }
    }

}
