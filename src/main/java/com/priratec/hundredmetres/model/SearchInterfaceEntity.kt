package com.priratec.hundredmetres.model

//搜索框显示的model
data class SearchInterfaceEntity(
        var keywords:String?
)
