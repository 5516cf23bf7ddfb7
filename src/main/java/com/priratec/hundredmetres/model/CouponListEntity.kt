/*
 * Represents a coupon with its threshold and amount, validity dates, remarks and three integer
 * codes, and lets it be passed between Android components as a Parcelable. Gson fills it from
 * JSON, and the Parcel form keeps a fixed field order shared by writeToParcel and the parcel
 * constructor.
 */
package com.priratec.hundredmetres.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Gson fills id from either the id or the card_id JSON key.
 */
data class CouponListEntity(@SerializedName(value="id", alternate = ["card_id"])
                            val id: String?, val name: String?, val satisfy_money: Double,
                            val money: Double, val start_date: String?, val end_date: String?,
                            val remarks: String?, val status: Int, val kind: Int, val use_status: Int) : Parcelable {
    /**
     * Reads two strings, two doubles, three strings and three ints, the exact order writeToParcel
     * uses.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeDouble(satisfy_money)
        parcel.writeDouble(money)
        parcel.writeString(start_date)
        parcel.writeString(end_date)
        parcel.writeString(remarks)
        parcel.writeInt(status)
        parcel.writeInt(kind)
        parcel.writeInt(use_status)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find it when rebuilding coupons from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<CouponListEntity> {
        override fun createFromParcel(parcel: Parcel): CouponListEntity {
            return CouponListEntity(parcel)
        }

        override fun newArray(size: Int): Array<CouponListEntity?> {
            return arrayOfNulls(size)
        }
    }

}
