/*
 * Picker option for a building; a null house_name shows the fixed label 楼.
 */
package com.priratec.hundredmetres.model

import com.renvafen.pickerview.model.IPickerViewData

data class BuildingListEntity (val id: String?, val house_name: String?) : IPickerViewData {

    override fun getPickerViewText(): String {
        return house_name?:"楼"
    }
}
