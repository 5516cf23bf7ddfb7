/*
 * Holds one user's profile and linked account ids; Gson's SerializedName reads JSON keys img,
 * username and identifier into head_image, phone and user_id.
 */
package com.priratec.hundredmetres.model

import com.google.gson.annotations.SerializedName
import com.renvafen.litedao.annotation.Column
import com.renvafen.litedao.crud.DataSupport

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor; msg_status is
 * marked Column(ignore = true).
 */
data class UserInfoEntity(
    var nickname: String? = null,
    @SerializedName("img")
    var head_image: String? = null,
    var sex: Int = 0,
    @SerializedName("username")
    var phone: String? = null,
    var school_id: String? = null,
    var school_name: String? = null,
    var area: String? = null,
    var area_code: String? = null,
    var enrollment_year: String? = null,
    var wx_openid: String? = null,
    var tb_openid: String? = null,
    var wb_openid: String? = null,
    var qq_openid: String? = null,
    val popularize_url: String? = null,
    val type: Int = 0,
    @Column(ignore = true)
    val msg_status: Int = 0,
    @SerializedName("identifier")
    val user_id: String? = null
) : DataSupport()
