package com.priratec.hundredmetres.model

import java.util.ArrayList

/**
 * description:    用于标识  楼号，楼层，order  这三个关系
 */

data class OrderBuildingEntity(
    //学校id
    var school_id: String?,
    //楼号id
    var house_id: String?,
    //楼号名称
    var house_name: String?,
    //楼层
    val storey: String?,
    //包裹id
    val package_id: String?,
    //*层
    val storey_alias: String?,
    //楼号中包含的orderList
    var arr: ArrayList<OrderPackageEntity>?,
    var type: Int,
    var expand: Boolean,
    var flag: Boolean,
    var status: Int
)
