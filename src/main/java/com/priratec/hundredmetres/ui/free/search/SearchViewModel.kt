package com.priratec.hundredmetres.ui.free.search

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
import com.priratec.hundredmetres.model.SearchPromptingEntity

/**
 * Every search writes its page into searchResult, except searchBaiMi, which uses baiMiResult.
 * Error text goes to stringValue, and a null payload calls onEmpty.
 */
class SearchViewModel(context: Context) : BasePresenter(context) {

    /**
     * 搜索记录:商品
     */
    fun searchGoods(activityId:Int,providerGroup:Int,keywords: String,pageNO: Int) {

        // This string is the ResultCache key, not the request itself. It carries every query
        // parameter, so different searches or pages never share an entry; for example, pageNO 2
        // gives a different key from pageNO 1.
        val url = "getGoodsSearchList?typeStatus=$activityId&status=$providerGroup&keywords=$keywords&pageNO=$pageNO"
        // The anonymous TypeToken keeps the full generic type, so Gson can rebuild
        // HttpResult<MultiPageEntity<...>> from cached JSON.
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>(){}.type
        val ob = ApiClient.service?.getGoodsSearchList(activityId, providerGroup, keywords, pageNO)

        // Two flags are passed: whether searchResult holds nothing yet, and whether this is page
        // 1. A first search on page 1 passes true, true.
        addDisposable(ResultCache.loadWithCache(url, type, ob, searchResult?.getValue() == null, pageNO == 1, searchResult)
                .compose<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                    override fun onError(data: String?) {
                        stringValue.setValue(data);
                    }

                    override fun onSuccess(data: MultiPageEntity<GoodsByCategoryEntity>?) {
                        if (data == null) {
                            // Null data leaves searchResult unchanged, so observers keep the last
                            // page they received.
                            onEmpty()
                        } else {
                            searchResult?.setValue(data)
                        }
                    }
                }));
    }

    /**
     * 搜索记录:淘宝记录
     */
    fun searchTbByStatus(activityId:Int,keywords: String,pageNO: Int) {

        val url = "getTBSearchList?status=$activityId&keywords=$keywords&pageNO=$pageNO"
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>(){}.type
        val ob = ApiClient.service?.getTBSearchList(activityId,keywords, pageNO)

        // The key uses the same scheme as the goods search. This list also shares searchResult, so
        // its pages replace goods results for observers.
        addDisposable(ResultCache.loadWithCache(url, type, ob, searchResult?.getValue() == null, pageNO == 1, searchResult)
                .compose<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                    override fun onError(data: String?) {
                        stringValue.setValue(data);
                    }

                    override fun onSuccess(data: MultiPageEntity<GoodsByCategoryEntity>?) {
                        if (data == null) {
                            onEmpty()
                        } else {
                            searchResult?.setValue(data)
                        }
                    }
                }));
    }

    /**
     * 搜索提示
     */
    fun fetchSearchPrompts(keywords: String) {
        val url = "getSearchPrompting?keywords=$keywords"
        val type = object : TypeToken<HttpResult<List<SearchPromptingEntity>>>(){}.type
        val ob = ApiClient.service?.getSearchPrompting(keywords)
        // Uses the overload with no flags and no target value. Prompts reach observers only
        // through promptResult below.
        ResultCache.loadWithCache(url, type, ob)
                .compose<HttpResult<List<SearchPromptingEntity>>>(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<List<SearchPromptingEntity>>() {
                    override fun onError(data: String?) {
                        stringValue.setValue(data);
                    }

                    override fun onSuccess(data: List<SearchPromptingEntity>?) {
                        if (data == null) {
                            onEmpty()
                        } else {
                            promptResult?.setValue(data)
                        }
                    }
                })

    }

    /**
     * 搜索记录:淘宝
     */
    fun searchTbByKeyword(keywords: String,pageNO: Int) {

        val url = "getTBSearchList?keywords=$keywords&pageNO=$pageNO"
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>(){}.type
        val ob = ApiClient.service?.getJDSearchList(keywords, pageNO)

        addDisposable(ResultCache.loadWithCache(url, type, ob, searchResult?.getValue() == null, pageNO == 1, searchResult)
                .compose<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                    override fun onError(data: String?) {
                        stringValue.setValue(data);
                    }

                    override fun onSuccess(data: MultiPageEntity<GoodsByCategoryEntity>?) {
                        if (data == null) {
                            onEmpty()
                        } else {
                            searchResult?.setValue(data)
                        }
                    }
                }));
    }


    /**
     * 搜索记录:拼多多
     */
    fun searchPdd(keywords: String,pageNO: Int) {

        val url = "getPDDSearchList?keywords=$keywords&pageNO=$pageNO"
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>(){}.type
        val ob = ApiClient.service?.getPDDSearchList(keywords, pageNO)

        addDisposable(ResultCache.loadWithCache(url, type, ob, searchResult?.getValue() == null, pageNO == 1, searchResult)
                .compose<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                    override fun onError(data: String?) {
                        stringValue.setValue(data);
                    }

                    override fun onSuccess(data: MultiPageEntity<GoodsByCategoryEntity>?) {
                        if (data == null) {
                            onEmpty()
                        } else {
                            searchResult?.setValue(data)
                        }
                    }
                }));
    }



    /**
     * 搜索记录:百米
     */
    fun searchBaiMi(activityId:Int,keywords: String,pageNO: Int) {

        val url = "getBaiMiSearchList?status=$activityId&keywords=$keywords&pageNO=$pageNO"
        val type = object : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>(){}.type
        val ob = ApiClient.service?.getBaiMiSearchList(activityId,keywords, pageNO)

        // Checks baiMiResult rather than searchResult, so the BaiMi list's first-load state is
        // tracked apart from the other searches.
        addDisposable(ResultCache.loadWithCache(url, type, ob, baiMiResult?.getValue() == null, pageNO == 1, baiMiResult)
                .compose<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<GoodsByCategoryEntity>>() {
                    override fun onError(data: String?) {
                        stringValue.setValue(data);
                    }

                    override fun onSuccess(data: MultiPageEntity<GoodsByCategoryEntity>?) {
                        if (data == null) {
                            onEmpty()
                        } else {
                            baiMiResult?.setValue(data)
                        }
                    }
                }));
    }


    //搜索商品数据
    var searchResult: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null
        get() {
            // Created on first read, so the getter never returns null despite the nullable type.
            // The private setter means observers keep the same instance.
            if (field == null) {
                field = ObservableValue()
            }
            return field
        }
        private set

    var baiMiResult: ObservableValue<MultiPageEntity<GoodsByCategoryEntity>>? = null
        get() {
            // Same lazy creation. Because baiMiResult is separate, BaiMi pages never overwrite the
            // general search list.
            if (field == null) {
                field = ObservableValue()
            }
            return field
        }
        private set

    var promptResult: ObservableValue<List<SearchPromptingEntity>>? = null
        get() {
            // Same lazy creation for prompt lists. Within this class, only fetchSearchPrompts
            // writes here.
            if (field == null) {
                field = ObservableValue()
            }
            return field
        }
        private set

}
