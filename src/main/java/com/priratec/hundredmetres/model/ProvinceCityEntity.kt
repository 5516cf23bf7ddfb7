/*
 * Nests a province's cities, each holding area and code string lists; every field may be null.
 */
package com.priratec.hundredmetres.model

import java.util.ArrayList

/**
 * 获取省市区
 */
data class ProvinceCityEntity(
    val name: String?,
    val city: ArrayList<City>?
) {
    data class City(
        val name: String?,
        val area: ArrayList<String>?,
        val code: ArrayList<String>?
    )
}
