/*
 * Pairs a list of goods entries with an integer status, and both fields can be reassigned.
 */
package com.priratec.hundredmetres.model

import java.util.ArrayList

data class EjectSearchEntity(
    var info: ArrayList<GoodsByCategoryEntity>,
    var status: Int
)
