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
import com.priratec.hundredmetres.model.InviteInfoEntity
import com.priratec.hundredmetres.model.InviteRecordEntity
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.TeachingVideoEntity

class InvitePresenter(context: Context) : BasePresenter(context) {

    /**
     * Gson needs this subclass to keep the full generic type
     * HttpResult<MultiPageEntity<InviteRecordEntity>> at runtime, so the cache can parse the
     * stored JSON into it.
     */
    internal class InviteRecordListType : TypeToken<HttpResult<MultiPageEntity<InviteRecordEntity>>>()

    private var inviteInfoHolder: ObservableValue<InviteInfoEntity>? = null
    private var teachingVideoHolder: ObservableValue<TeachingVideoEntity>? = null
    private var inviteRecordsHolder: ObservableValue<List<InviteRecordEntity>>? = null
    private var resultHolder: ObservableValue<Any>? = null


    /**
     * Created on first call and the same instance is returned afterwards, so a view that
     * subscribes before the load still gets the later value.
     */
    fun getInviteInfoHolder(): ObservableValue<InviteInfoEntity> {
        if (inviteInfoHolder == null) {
            inviteInfoHolder = ObservableValue()
        }
        return inviteInfoHolder!!
    }


    fun getTeachingVideoHolder(): ObservableValue<TeachingVideoEntity> {
        if (teachingVideoHolder == null) {
            teachingVideoHolder = ObservableValue()
        }
        return teachingVideoHolder!!
    }

    fun getInviteRecordsHolder(): ObservableValue<List<InviteRecordEntity>> {
        if (inviteRecordsHolder == null) {
            inviteRecordsHolder = ObservableValue()
        }
        return inviteRecordsHolder!!
    }

    fun getResultHolder(): ObservableValue<Any> {
        if (resultHolder == null) {
            resultHolder = ObservableValue()
        }
        return resultHolder!!
    }

    /**
     * If no API service is available, no request is sent and neither callback runs.
     */
    fun submitFirstAction(inviteId: Int?) {
        val apiService = ApiClient.service
        // On success the entity goes to objectValue, but a failure message goes to the result
        // holder, so a caller must observe both.
        apiService?.receiveInvite(inviteId)?.compose(SchedulerTransformers.ioSchedulers())?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(entity: Any?) {
                objectValue.value = entity
            }

            override fun onError(errorMessage: String?) {
                getResultHolder()?.value = errorMessage
            }
        })
    }

    fun submitSecondAction(inviteId: Int?) {
        val apiService = ApiClient.service
        apiService?.receiveInviteCard(inviteId)?.compose(SchedulerTransformers.ioSchedulers())?.subscribeWith(object : ResultObserver<Any>() {
            override fun onSuccess(entity: Any?) {
                objectValue.value = entity
            }

            override fun onError(errorMessage: String?) {
                getResultHolder()?.value = errorMessage
            }
        })
    }

    fun loadInviteInfo() {
        val apiService = ApiClient.service
        // A null entity is reported through onEmpty rather than stored. Failures share stringValue
        // with the other loads.
        apiService?.inviteInfo?.compose(SchedulerTransformers.ioSchedulers())?.subscribeWith(object : ResultObserver<InviteInfoEntity>() {
            override fun onSuccess(entity: InviteInfoEntity?) {
                if (entity == null) {
                    onEmpty()
                    return
                } else {
                    getInviteInfoHolder()?.value = entity
                }
            }

            override fun onError(errorMessage: String?) {
                stringValue.value = errorMessage
            }
        })
    }

    fun loadTeachingVideo() {
        val apiService = ApiClient.service
        apiService?.playbill?.compose(SchedulerTransformers.ioSchedulers())?.subscribeWith(object : ResultObserver<TeachingVideoEntity>() {
            override fun onSuccess(entity: TeachingVideoEntity?) {
                if (entity == null) {
                    onEmpty()
                    return
                } else {
                    getTeachingVideoHolder()?.value = entity
                }
            }

            override fun onError(errorMessage: String?) {
                stringValue.value = errorMessage
            }
        })
    }

    fun loadInviteRecords(pageNo: Int) {
        // The page number is part of the key, so each page is cached on its own, e.g. page 2 gives
        // "getInviteRecord?pageNO=2". InviteRecordPresenter builds the same key, so both read the
        // same entries.
        val cacheKey = "getInviteRecord?pageNO=$pageNo"
        val type = InviteRecordListType().type
        val apiService = ApiClient.service
        val observable = apiService?.getInviteRecord(pageNo)
        val subscribe = ResultCache.loadWithCache(cacheKey, type, observable)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<InviteRecordEntity>>() {
                    override fun onSuccess(entity: MultiPageEntity<InviteRecordEntity>?) {
                        if (entity == null) {
                            onEmpty()
                            return
                        } else {
                            var list: List<InviteRecordEntity>? = entity.list
                            //仅仅显示4条数据
                            if (!list.isNullOrEmpty() && list?.size!! > 4) {
                                list = list.subList(0, 4)
                            }
                            getInviteRecordsHolder()?.value = list
                        }
                    }

                    override fun onError(errorMessage: String?) {
                        stringValue.value = errorMessage
                    }

                })
        // Registered with the presenter so it can be disposed with it.
        addDisposable(subscribe)
    }
}
