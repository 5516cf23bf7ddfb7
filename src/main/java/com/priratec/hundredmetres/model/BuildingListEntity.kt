package com.priratec.hundredmetres.model

import com.renvafen.pickerview.data.PickerViewData

data class BuildingListEntity (val id: String?, val house_name: String?) : PickerViewData {

    /**
     * Label shown in the picker; a null house_name falls back to "楼".
     */
    override fun getPickerViewText(): String {
        return house_name?:"楼"
    }
}
