package com.priratec.hundredmetres.model

/*
* 实体类*/
data class TbHalfPriceEntity(
        var info: ArrayList<GoodsByCategoryEntity>
)
