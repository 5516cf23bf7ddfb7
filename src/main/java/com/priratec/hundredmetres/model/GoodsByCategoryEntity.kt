/*
 * Describes one goods entry, with an optional nested ShoppingDetailsEntity and an optional coupon
 * list, and flattens it into an Android Parcel and back. writeToParcel emits the fifteen strings,
 * then type, then a presence flag for detail and a flag plus count for coupon. The Creator reads
 * the same values in the same positions. Any field added or reordered on one side must be mirrored
 * on the other, or every later read shifts.
 */
package com.priratec.hundredmetres.model

import android.os.Parcel
import android.os.Parcelable

import java.util.ArrayList

/**
 * type is the only constructor parameter without a default, so every construction must pass it.
 */
data class GoodsByCategoryEntity(
    var cid: String? = null,//栏目id
    var id: String? = null,
    val goods_id: String? = null,
    val goods_img: String? = null,
    val goods_name: String? = null,
    val coupon_money: String? = null,
    val reserve_price: String? = null,
    val goods_price: String? = null,
    val goods_sales: String? = null,
    val goods_url: String? = null,
    val category_name: String? = null,
    //厂家折扣
    val discount: String? = null,

    val supplier_code: String? = null,
    val shop_name: String? = null,

    val yijuhua: String? = null,

    val type: Int,

    val detail: ShoppingDetailsEntity? = null,
    val coupon: ArrayList<GoodsByCategoryCouponEntity>? = null

) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cid)
        parcel.writeString(id)
        parcel.writeString(goods_id)
        parcel.writeString(goods_img)
        parcel.writeString(goods_name)
        parcel.writeString(coupon_money)
        parcel.writeString(reserve_price)
        parcel.writeString(goods_price)
        parcel.writeString(goods_sales)
        parcel.writeString(goods_url)
        parcel.writeString(category_name)
        parcel.writeString(discount)
        parcel.writeString(supplier_code)
        parcel.writeString(shop_name)
        parcel.writeString(yijuhua)
        parcel.writeInt(type)


        // A 1 or 0 flag comes before detail so the reader knows whether nested bytes follow.
        if (detail != null) {
            parcel.writeInt(1)
            detail.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

        // Layout is flag, count, then each coupon: two coupons write 1, 2, coupon, coupon, while
        // an empty list writes 1, 0 and reads back as empty, not null.
        if (coupon != null) {
            parcel.writeInt(1)
            parcel.writeInt(coupon.size)
            coupon.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GoodsByCategoryEntity> {
        /**
         * Reads are positional, so this order must match writeToParcel exactly.
         */
        override fun createFromParcel(parcel: Parcel): GoodsByCategoryEntity {
            val cid = parcel.readString()
            val id = parcel.readString()
            val goods_id = parcel.readString()
            val goods_img = parcel.readString()
            val goods_name = parcel.readString()
            val coupon_money = parcel.readString()
            val reserve_price = parcel.readString()
            val goods_price = parcel.readString()
            val goods_sales = parcel.readString()
            val goods_url = parcel.readString()
            val categort_name = parcel.readString()
            val discount = parcel.readString()
            val supplier_code = parcel.readString()
            val shop_name = parcel.readString()
            val yijuhua = parcel.readString()
            val type = parcel.readInt()

            val detail: ShoppingDetailsEntity?

            if (parcel.readInt() != 0) {
                detail = ShoppingDetailsEntity.CREATOR.createFromParcel(parcel)
            } else {
                detail = null
            }

            val goods: ArrayList<GoodsByCategoryCouponEntity>?

            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                goods = ArrayList<GoodsByCategoryCouponEntity>(size)
                 // 1..size runs size times; a size of 0 gives an empty range and leaves the list
                 // empty.
                 for(i in 1..size){
                     goods.add(GoodsByCategoryCouponEntity.CREATOR.createFromParcel(parcel))
                 }
            } else {
                goods = null
            }
            // Arguments are positional, so categort_name fills category_name by its place.
            return GoodsByCategoryEntity(
                cid, id, goods_id, goods_img,
                goods_name, coupon_money, reserve_price, goods_price,
                goods_sales, goods_url, categort_name,discount,supplier_code,shop_name,yijuhua,
                type,
                detail, goods
            )
        }

        override fun newArray(size: Int): Array<GoodsByCategoryEntity?> {
            return arrayOfNulls(size)
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsByCategoryEntity> = GoodsByCategoryEntity.Creator()
    }


}
