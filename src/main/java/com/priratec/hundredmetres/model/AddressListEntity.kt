/*
 * Holds one address: its id, contact name and tel, area, school, house, storey and hostel fields,
 * and an is_default flag. It implements Parcelable so it can be passed through an Android Parcel.
 * writeToParcel and createFromParcel must handle the fields in the same order: fourteen strings,
 * then one int. Adding, removing or reordering a field means changing both methods.
 */
package com.priratec.hundredmetres.model

import android.os.Parcel
import android.os.Parcelable

data class AddressListEntity(
        val id: String?,
        val name: String?,
        val tel: String?,
        val area: String?,
        val area_code: String?,
        val school_id: String?,
        val school_name: String?,
        val house_id: String?,
        val house_name: String?,
        val storey: String?,//楼
        val storey_alias: String?,
        val hostel_id: String?,//宿舍
        val hostel_name: String?,
        val hostel_alias: String?,
        val is_default: Int
) : Parcelable {

    /**
     * A null string written here is read back as null, which matches the nullable fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(tel)
        parcel.writeString(area)
        parcel.writeString(area_code)
        parcel.writeString(school_id)
        parcel.writeString(school_name)
        parcel.writeString(house_id)
        parcel.writeString(house_name)
        parcel.writeString(storey)
        parcel.writeString(storey_alias)
        parcel.writeString(hostel_id)
        parcel.writeString(hostel_name)
        parcel.writeString(hostel_alias)
        // Written last because createFromParcel reads the single int last.
        parcel.writeInt(is_default)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR because Android looks for a static CREATOR field to rebuild
     * instances.
     */
    companion object CREATOR : Parcelable.Creator<AddressListEntity> {
        override fun createFromParcel(parcel: Parcel): AddressListEntity {
            return AddressListEntity(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt())
        }

        /**
         * Returns an array of the given size filled with nulls, as Parcel array reads expect.
         */
        override fun newArray(size: Int): Array<AddressListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
