package com.priratec.hundredmetres.ui.free.mall

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity

/**
 * @desc 多页数据
 */
class GoodsByCategoryViewModel(context: Context) : BasePresenter(context) {



    private var _resultLiveData: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null

    /**
     * Created on first access, so every caller and observer shares one instance.
     */
    val resultLiveData:ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>?
    get() {
        if (_resultLiveData == null) {
            _resultLiveData = ObservableValue()
        }
        return _resultLiveData
    }

    fun searchGoodsByCategory(moduleId: Int, page: Int) {
        // Cache key built from module and page, so each page is cached separately; module 3, page
        // 2 gives module_id=3&pageNO=2.
        val url = "getSearchGoodsByCategory?module_id=" + moduleId + "&pageNO=" + page
        val type = GoodsPageTypeToken().type

        val httpObservable = ApiClient.service
                ?.getModuleGoods(moduleId, page)



        // Passes whether no result is held yet and whether this is page 1. On the first call for
        // page 1, both are true.
        addDisposable(ResultCache.loadWithCache(url, type, httpObservable, resultLiveData?.value==null, page == 1, resultLiveData)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                    override fun onSuccess(result: MultiPageEntity<GoodsByCategoryEntity>?) {
                        // A null result goes to onEmpty instead of overwriting the held value.
                        if (result == null) {
                            onEmpty()
                        } else {
                            resultLiveData?.setValue(result)
                        }

                    }

                    override fun onError(errorMsg: String?) {
                        errorLiveData.value = errorMsg
                    }
                }))


    }

    /**
     * The subclass keeps the full generic type, which erasure would otherwise lose, so Gson can
     * parse the nested result.
     */
    private class GoodsPageTypeToken : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>()
}
