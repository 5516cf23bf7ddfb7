/*
 * Describes a selectable school and its price, and supplies its picker-view label.
 */
package com.priratec.hundredmetres.model

import com.renvafen.pickerview.model.IPickerViewData

//学校列表model
data class SchoolListEntity(val id:String?,val school_name:String?,val price:Double,var isSelected: Boolean):IPickerViewData{
    override fun getPickerViewText(): String {
        // A null school_name falls back to a fixed label.
        return school_name?:"学校"
    }
}
