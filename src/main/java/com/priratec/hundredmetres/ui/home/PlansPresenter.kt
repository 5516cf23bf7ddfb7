package com.priratec.hundredmetres.ui.home

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.PlansDateEntity
import com.priratec.hundredmetres.model.PlansListEntity
import java.lang.reflect.Type

class PlansPresenter(context: Context) : BasePresenter(context) {
    private var plansDateList: ObservableValue<List<PlansDateEntity>>? = null
    private var plansList: ObservableValue<List<PlansListEntity>>? = null

    /**
     * The three plan TypeToken classes all describe HttpResult<List<PlansListEntity>> and yield
     * equal Types.
     */
    private class TamPlansListTypeToken : TypeToken<HttpResult<List<PlansListEntity>>>()
    /**
     * 获取TAM计划列表
     */
    fun loadTamPlansList(date: String?, period: Int) {
        /**
         * The key combines date and period. A null date is written into the key as the text
         * "null", so all null-date requests share one entry.
         */
        val cacheKey = "getTAMPlansList?date=$date&period=$period"
        val typeToken: Type = TamPlansListTypeToken().type
        ResultCache.loadWithCache(
            cacheKey,
            typeToken,
            ApiClient.service?.getTallyPlans(date, period)
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<PlansListEntity>>() {
                override fun onSuccess(t: List<PlansListEntity>?) {
                    // All three plan loaders write this same plansList. If more than one is in
                    // flight, whichever response arrives last is what the view shows.
                    getPlansList()?.value = t
                }

                override fun onError(message: String?) {
                    // A failure only sets stringValue and leaves plansList at its previous value.
                    stringValue.value = message
                }
            })
    }

    private class TmPlansListTypeToken : TypeToken<HttpResult<List<PlansListEntity>>>()

    /**
     * 获取TM计划列表
     */
    fun loadTmPlansList(date: String?, period: Int) {
        /**
         * The "getTMPlansList" prefix keeps these entries apart from TAM and DM results cached for
         * the same date and period.
         */
        val cacheKey = "getTMPlansList?date=$date&period=$period"
        val typeToken: Type = TmPlansListTypeToken().type
        ResultCache.loadWithCache(
            cacheKey,
            typeToken,
            ApiClient.service?.getTransportPlans(date, period)
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<PlansListEntity>>() {
                override fun onSuccess(t: List<PlansListEntity>?) {
                    getPlansList()?.value = t
                }

                override fun onError(message: String?) {
                    stringValue.value = message
                }
            })
    }

    private class DmPlansListTypeToken : TypeToken<HttpResult<List<PlansListEntity>>>()
    /**
     * 获取DM计划列表
     */
    fun loadDmPlansList(date: String?, period: Int) {
        val cacheKey = "getDMPlansList?date=$date&period=$period"
        val typeToken: Type = DmPlansListTypeToken().type
        ResultCache.loadWithCache(
            cacheKey,
            typeToken,
            ApiClient.service?.getDeliveryPlans(date, period)
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<PlansListEntity>>() {
                override fun onSuccess(t: List<PlansListEntity>?) {
                    getPlansList()?.value = t
                }

                override fun onError(message: String?) {
                    stringValue.value = message
                }
            })
    }

    /**
     * Lazily created, so the view and all three loaders share one instance.
     */
    fun getPlansList(): ObservableValue<List<PlansListEntity>>? {
        if (plansList == null) {
            plansList = ObservableValue()
        }
        return plansList
    }

    private class PlansDateTypeToken : TypeToken<HttpResult<List<PlansDateEntity>>>()
    /**
     * 获取某月计划日期列表
     */
    fun loadPlansDateList(date: String?, period: Int, kind: Int) {
        /**
         * The date argument is keyed as "month", and kind is included, so each month, period and
         * kind combination is cached separately.
         */
        val cacheKey = "getPlansDateList?month=$date&period=$period&kind=$kind"
        val typeToken: Type = PlansDateTypeToken().type
        ResultCache.loadWithCache(
            cacheKey,
            typeToken,
            ApiClient.service?.getPlansByMonth(date, period, kind)
        )
            .compose(SchedulerTransformers.ioSchedulers())
            .subscribeWith(object : ResultObserver<List<PlansDateEntity>>() {
                override fun onSuccess(t: List<PlansDateEntity>?) {
                    // A null list is posted as is, so observers must handle null as well as empty.
                    getPlansDateList()?.value = t
                }

                override fun onError(message: String?) {
                    stringValue.value = message
                }
            })
    }

    fun getPlansDateList(): ObservableValue<List<PlansDateEntity>>? {
        if (plansDateList == null) {
            plansDateList = ObservableValue()
        }
        return plansDateList
    }
}
