package com.priratec.hundredmetres.model

/*
* 授权认证*/
data class TaobaoAuthEntity(
        /*認證狀態*/
        val tb_empower_status: Int,
        val jd_empower_status: Int,
        val pdd_empower_status: Int
)
