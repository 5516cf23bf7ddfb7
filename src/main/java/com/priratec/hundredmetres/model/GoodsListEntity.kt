/*
 * Holds one goods entry (id, name, image, price, card money and sales count) and makes it
 * Parcelable so it can travel inside a Parcel. writeToParcel writes the six fields in a fixed
 * order, and CREATOR reads them back in that same order, so the two must always change together.
 */
package com.priratec.hundredmetres.model

import android.os.Parcel
import android.os.Parcelable

data class GoodsListEntity(
        val goods_id: String?,
        val goods_name: String?,
        val goods_img: String?,
        val price: String?,
        val card_money: String?,
        val sales: Int) : Parcelable {
    companion object {
        @JvmField val CREATOR: Parcelable.Creator<GoodsListEntity> = object : Parcelable.Creator<GoodsListEntity> {
            // Reads the fields back in the order writeToParcel wrote them
            override fun createFromParcel(source: Parcel): GoodsListEntity = GoodsListEntity(
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt())
            // Gives Parcelable a null-filled array of the requested size.
            override fun newArray(size: Int): Array<GoodsListEntity?> = arrayOfNulls(size)
        }
    }

    override fun describeContents() = 0

    /**
     * Any field added, removed or reordered here must be matched in createFromParcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(goods_id)
        writeString(goods_name)
        writeString(goods_img)
        writeString(price)
        writeString(card_money)
        writeInt(sales)
    }
}
