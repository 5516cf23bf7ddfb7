package com.priratec.hundredmetres.model

//搜索进行提示的model
data class SearchPromptingEntity(
        var name:String?      //搜索提示的名称
)
