/*
 * Lets a coupon's money, start and end strings travel in an Android Parcel. writeToParcel writes
 * the three fields in order, and Creator reads them back in that same order through the
 * constructor.
 */
package com.priratec.hundredmetres.model

import android.os.Parcel
import android.os.Parcelable

data class GoodsByCategoryCouponEntity(
    val coupon_money: String?,
    val coupon_start: String?,
    val coupon_end: String?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(coupon_money)
        parcel.writeString(coupon_start)
        parcel.writeString(coupon_end)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<GoodsByCategoryCouponEntity> {
        override fun createFromParcel(parcel: Parcel): GoodsByCategoryCouponEntity {
            // Reads must follow the write order money, start, end, or the values land in the wrong
            // fields; a null that was written reads back as null.
            return GoodsByCategoryCouponEntity(parcel.readString(), parcel.readString(), parcel.readString())
        }

        override fun newArray(size: Int): Array<GoodsByCategoryCouponEntity?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsByCategoryCouponEntity> = Creator()
    }
}
