/*
 * Holds WeChat Pay parameters; the JSON key package maps to packageX, since package is a Kotlin
 * keyword.
 */
package com.priratec.hundredmetres.model

import com.google.gson.annotations.SerializedName

data class WXPayEntity(
    @SerializedName("package")
    val packageX: String?,
    val appid: String?,
    val sign: String?,
    val partnerid: String?,
    val prepayid: String?,
    val noncestr: String?,
    val timestamp: String?
)
