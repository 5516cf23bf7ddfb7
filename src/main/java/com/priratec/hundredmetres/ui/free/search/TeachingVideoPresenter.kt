/*
 * Fetches the teaching video from ApiClient.service and publishes it through a lazily created
 * ObservableValue that views read via getTeachingVideoHolder. Unlike the search loads, the call
 * goes straight to the service with no cache step. Every step in the chain is a safe call, so when
 * the service is null nothing is requested and no callback runs.
 */
package com.priratec.hundredmetres.ui.free.search

import android.content.Context

import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.model.TeachingVideoEntity

/**
 * 搜索教学视频
 */
class TeachingVideoPresenter(context: Context) : BasePresenter(context) {

    private var teachingVideoHolder: ObservableValue<TeachingVideoEntity>? = null
    val getTeachingVideoHolder: ObservableValue<TeachingVideoEntity>
    get() {
        if(teachingVideoHolder == null){
            teachingVideoHolder = ObservableValue()
        }
        return teachingVideoHolder!!
    }

    fun loadTeachingVideo(){
        ApiClient.service?.getTeachingVideo()
            ?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<TeachingVideoEntity?>() {
                override fun onSuccess(t: TeachingVideoEntity?) {
                    // A null result only calls onEmpty, and the holder keeps its previous value.
                    if(t == null){
                        onEmpty()
                    }else{
                        getTeachingVideoHolder.value = t
                    }
                }

                // Failures go to the inherited stringValue, leaving the video holder unchanged.
                override fun onError(error: String?) {
                    stringValue.value = error
                }

            })
    }

}
