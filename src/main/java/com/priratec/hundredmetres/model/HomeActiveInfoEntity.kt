/*
 * Groups eight sections, each a nullable list of GoodsByCategoryEntity, so any section can be
 * absent; every field is a var, so a section can be replaced after construction.
 */
package com.priratec.hundredmetres.model

import java.util.ArrayList

data class HomeActiveInfoEntity(
        var tqg_arr: ArrayList<GoodsByCategoryEntity>?,
        var jhs_arr: ArrayList<GoodsByCategoryEntity>?,
        var first_arr: ArrayList<GoodsByCategoryEntity>?,
        var dou_arr: ArrayList<GoodsByCategoryEntity>?,
        var brand_info: ArrayList<GoodsByCategoryEntity>?,
        var ranking_list: ArrayList<GoodsByCategoryEntity>?,  //榜单
        var panic_buying: ArrayList<GoodsByCategoryEntity>?,
        var recommend_goods: ArrayList<GoodsByCategoryEntity>?
)
