/*
 * Parcelable data class carrying a name, an integer cid, an image string and a mutable flag, so
 * instances can pass through Android Parcels.
 */
package com.priratec.hundredmetres.model

import android.os.Parcel
import android.os.Parcelable

data class MarketCategoryEntity(
    val name: String?,
    val cid: Int,
    val img: String?,
    var flag: Int
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeInt(cid)
        parcel.writeString(img)
        parcel.writeInt(flag)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable machinery can find it when rebuilding instances from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<MarketCategoryEntity> {
        override fun createFromParcel(parcel: Parcel): MarketCategoryEntity {
            return MarketCategoryEntity(parcel)
        }

        override fun newArray(size: Int): Array<MarketCategoryEntity?> {
            return arrayOfNulls(size)
        }
    }
}
