package com.priratec.hundredmetres.ui.invite

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.InviteRecordEntity
import com.priratec.hundredmetres.model.MultiPageEntity

/**
 * 查询好友邀请列表
 */
class InviteRecordPresenter(context: Context) : BasePresenter(context) {

    /**
     * The generic type must match the one in InvitePresenter, because both use the same cache
     * keys.
     */
    internal class InviteRecordPageType : TypeToken<HttpResult<MultiPageEntity<InviteRecordEntity>>>()

    private var recordsHolder: ObservableValue<MultiPageEntity<InviteRecordEntity>>? = null

    fun getRecordsHolder(): ObservableValue<MultiPageEntity<InviteRecordEntity>> {
        if (recordsHolder == null) {
            recordsHolder = ObservableValue()
        }
        // The cast cannot fail, since the holder was assigned just above if it was null.
        return recordsHolder as ObservableValue<MultiPageEntity<InviteRecordEntity>>
    }

    fun loadRecords(pageNo: Int) {
        val cacheKey = "getInviteRecord?pageNO=$pageNo"
        val type = InviteRecordPageType().type
        val apiService = ApiClient.service
        val observable = apiService?.getInviteRecord(pageNo)
        // needRefresh is true only while the holder has no value yet. forceRefresh is true only
        // for page 1. The holder is also given to the cache as cacheModel.
        val subscribeWith = ResultCache.loadWithCache(cacheKey, type, observable,
                needRefresh = getRecordsHolder().value == null, forceRefresh = pageNo == 1,
                cacheModel = getRecordsHolder())
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<InviteRecordEntity>>() {
                    override fun onSuccess(entity: MultiPageEntity<InviteRecordEntity>?) {
                        if (entity == null) {
                            onEmpty()
                            return
                        } else {
                            // Each page replaces the previous value instead of being appended, so
                            // any merging of pages is left to the observer.
                            getRecordsHolder().value = entity
                        }
                    }

                    override fun onError(errorMessage: String?) {
                        stringValue.value = errorMessage
                    }
                })
        addDisposable(subscribeWith)
    }
}
