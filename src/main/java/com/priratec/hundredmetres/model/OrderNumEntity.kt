package com.priratec.hundredmetres.model

/**
 * Order counts per status; every field is a non-null Int, unlike the other entities.
 */
data class OrderNumEntity(
    val wait_create_num: Int, //待下单
    val wait_sorting_num: Int,//待出库
    val run_num: Int,//配送中
    val has_sorting_num: Int,//待配送
    val transport_num: Int,//已配送
    val delivery_num: Int//待取仓
)
