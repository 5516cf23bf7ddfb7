/*
 * Carries one shopping-cart item, with its price and coupon fields and a nested details object,
 * and lets Android pass it between components as a Parcelable. writeToParcel writes the fields in
 * a fixed order, and Creator.createFromParcel reads them back in exactly that order, ending with
 * the nested ShoppingDetailsEntity. The two methods must therefore change together.
 */
package com.priratec.hundredmetres.model

import android.os.Parcel
import android.os.Parcelable

//购物车列表model
data class ShoppingCartListEntity(var type:Int,
                                  var id: Int,
                                  var goods_id: String?,    //商品ID
                                  var goods_img: String?,   //商品image
                                  var goods_name: String?,  //商品name
                                  var shop_name: String?,   //网店名称
                                  var goods_sales: String?, //商品销量
                                  var reserve_price: String?,//原价
                                  var goods_price: String?,//卷后价
                                  var coupon_money: String?,//卷折扣
                                  val supplier_code: String?,//供货码
                                  var cid: String?,
                                  var category_name: String?,
                                  var goods_url: String?,
                                  var coupon_start: String?,//优惠券开始时间
                                  var coupon_end: String?,//优惠券结束时间
                                  val detail:ShoppingDetailsEntity): Parcelable{
    //实现Parcelable
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order is the parcel format: two ints, then fourteen strings, then the details.
        // Reading in any other order would shift every later value.
        parcel.writeInt(type)
        parcel.writeInt(id)
        parcel.writeString(goods_id)
        parcel.writeString(goods_img)
        parcel.writeString(goods_name)
        parcel.writeString(shop_name)
        parcel.writeString(goods_sales)
        parcel.writeString(reserve_price)
        parcel.writeString(goods_price)
        parcel.writeString(coupon_money)
        parcel.writeString(supplier_code)
        parcel.writeString(cid)
        parcel.writeString(category_name)
        parcel.writeString(goods_url)
        parcel.writeString(coupon_start)
        parcel.writeString(coupon_end)
        // The details go into the same parcel straight after coupon_end, so createFromParcel reads
        // them from that position through ShoppingDetailsEntity.CREATOR.
        detail.writeToParcel(parcel,0)
    }

    /**
     * Zero means the parcel holds no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
       val CREATOR=Creator()
    }

    class Creator:Parcelable.Creator<ShoppingCartListEntity>{
        override fun createFromParcel(source: Parcel): ShoppingCartListEntity {
            // The arguments follow the constructor's parameter order and the write order. Any
            // string that was written as null comes back as null, which the nullable String
            // parameters accept.
            return ShoppingCartListEntity(source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    ShoppingDetailsEntity.CREATOR.createFromParcel(source))
        }

        /**
         * Returns an array of nulls for the framework to fill when it unparcels arrays of this
         * type.
         */
        override fun newArray(size: Int): Array<ShoppingCartListEntity?> {
            return arrayOfNulls(size)
        }
    }
}
