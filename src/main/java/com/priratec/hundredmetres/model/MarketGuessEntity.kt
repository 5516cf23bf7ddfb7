/*
 * Parcelable data class holding string goods fields and an optional list of
 * GoodsByCategoryCouponEntity items, so instances can pass through Android Parcels. writeToParcel
 * and the Parcel constructor must mirror each other: seven strings, then the coupon block, then
 * two strings, and a change on one side must be made on the other. Each coupon item is written by
 * its own writeToParcel and read back through GoodsByCategoryCouponEntity.CREATOR.
 */
package com.priratec.hundredmetres.model

import android.os.Parcel
import android.os.Parcelable

data class MarketGuessEntity(
    var goods_id: String?,
    var goods_img: String?,
    var goods_name: String?,
    var reserve_price: String?,
    var goods_price: String?,
    var goods_sales: String?,
    var coupon_money: String?,
    var coupon: ArrayList<GoodsByCategoryCouponEntity>?,
    var cid: String?,
    var category_name: String?
) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        // Coupon list: presence flag, then size, then each item
        parcel.let {
            // A nonzero flag means a list follows; zero restores coupon as null rather than as an
            // empty list.
            if (it.readInt() != 0) {
                var count = it.readInt()
                val list = ArrayList<GoodsByCategoryCouponEntity>(count)
                // Reads exactly count items, so a size of 2 consumes two coupon items before cid
                // is read.
                while (count != 0) {
                    val item: GoodsByCategoryCouponEntity = GoodsByCategoryCouponEntity.CREATOR.createFromParcel(parcel)
                    list.add(item)
                    count--
                }
                list
            } else null
        },
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(goods_id)
        parcel.writeString(goods_img)
        parcel.writeString(goods_name)
        parcel.writeString(reserve_price)
        parcel.writeString(goods_price)
        parcel.writeString(goods_sales)
        parcel.writeString(coupon_money)
        if (coupon != null) {
            // Writes 1 even for an empty list, so an empty list reads back as an empty list with
            // size 0.
            parcel.writeInt(1)
            parcel.writeInt(coupon!!.size)
            coupon!!.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(cid)
        parcel.writeString(category_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MarketGuessEntity> {

        override fun createFromParcel(parcel: Parcel): MarketGuessEntity {
            return MarketGuessEntity(parcel)
        }

        override fun newArray(size: Int): Array<MarketGuessEntity?> {
            return arrayOfNulls(size)
        }
    }
}
