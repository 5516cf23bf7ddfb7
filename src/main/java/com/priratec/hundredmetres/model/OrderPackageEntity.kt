package com.priratec.hundredmetres.model

/**
 * Only role_type and order_type are var, so only those can change after creation.
 */
data class OrderPackageEntity(
    val id: String?,
    val storey: String?,
    val short_identifier: String?,
    val take_code: String?,
    val take_img: String?,
    val name: String?,
    val tel: String?,
    val button_status: Int,
    var role_type: Int,  //1用户 2 驿站
    var order_type: Int  //1直取  2代取 3驿站快递码 4快递  5子订单
)
