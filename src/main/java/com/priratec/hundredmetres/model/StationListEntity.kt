/*
 * Pairs a station id and name as a picker item, and a null name shows a fallback label.
 */
package com.priratec.hundredmetres.model

import com.renvafen.pickerview.model.IPickerViewData

data class StationListEntity(
        val id: String?,
        val station_name: String?
) : IPickerViewData {
    override fun getPickerViewText() = station_name ?: "驿站"
}
