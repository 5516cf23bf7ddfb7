/*
 * Holds a brand's name, logo, features, sales and discount values with an optional list of goods,
 * and lets it be passed between Android components as a Parcelable. writeToParcel writes the
 * fields in declaration order and the parcel constructor reads them back in that same order, so
 * any change to one must be mirrored in the other. CREATOR is what Android calls to rebuild an
 * instance from a Parcel.
 */
package com.priratec.hundredmetres.model

import android.os.Parcel
import android.os.Parcelable

data class BrandInfoEntity(var brand_id: String?,
                           var  brand_name:String?,
                           var  brand_logo:String?,
                           var  brand_features:String?,
                           var  sales:String?,
                           var max_discount_amount: Int,
                           var  max_discount:String?,
                           var  goods:ArrayList<GoodsByCategoryEntity>?) : Parcelable{
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            // presence flag, then item count and the items themselves
            if (parcel.readInt() != 0){
                // The count is only present when the flag is nonzero; it also presizes the list.
                val size = parcel.readInt()
                ArrayList<GoodsByCategoryEntity>(size).apply {
                    // Each item is rebuilt by GoodsByCategoryEntity's own CREATOR, so that class's
                    // read and write layout must match too.
                    repeat(size) { add(GoodsByCategoryEntity.CREATOR.createFromParcel(parcel)) }
                }
            } else {null})

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(brand_id)
        parcel.writeString(brand_name)
        parcel.writeString(brand_logo)
        parcel.writeString(brand_features)
        parcel.writeString(sales)
        parcel.writeInt(max_discount_amount)
        parcel.writeString(max_discount)
        // A null list writes only a 0 flag, while an empty list writes 1 then size 0, so the
        // reader restores an empty list rather than null.
        if (goods != null){
            parcel.writeInt(1)
            parcel.writeInt(goods?.size!!)
            goods!!.forEach {
                it.writeToParcel(parcel,0)
            }
        } else {
            parcel.writeInt(0)
        }

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BrandInfoEntity> {
        override fun createFromParcel(parcel: Parcel): BrandInfoEntity {
            return  BrandInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<BrandInfoEntity?> {
            return arrayOfNulls(size)
        }
    }


}
