/*
 * Builds a request Observable that can first emit the cached HttpResult for a key and then the
 * network results. Each network result passes through SaveResultConsumer, which writes successful
 * ones to CacheManager as JSON and bumps the listener's version. Cached results skip that
 * consumer, so a version of at least one means a network result has arrived.
 */
package com.priratec.hundredmetres.cache

import com.renvafen.utils.GsonUtil
import com.renvafen.utils.LogUtil
import com.priratec.hundredmetres.api.CommonParamsInterceptor
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.model.HttpResult
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer
import java.lang.reflect.Type

class ResultCache {
    companion object {
        private fun <T> loadFromCache(key: String, type: Type): Observable<HttpResult<T>> =
            Observable.create(CacheLoader(key, type))

        private class CacheLoader<T>(private val key: String, private val type: Type) : ObservableOnSubscribe<HttpResult<T>> {
            override fun subscribe(emitter: ObservableEmitter<HttpResult<T>>) {
                // A missing or broken cache entry makes parseJson return null, so nothing is
                // emitted and the stream just completes.
                val `object`: HttpResult<T>? = parseJson(CacheManager.getInstance().get(key), type)

                // Once disposed, the loader emits neither the item nor completion.
                if (!emitter.isDisposed) {
                    if (`object` != null) {
                        emitter.onNext(`object`)
                    }
                    emitter.onComplete()
                }
            }
        }

        private fun <T> parseJson(json: String, type: Type): HttpResult<T>? {
            LogUtil.d("缓存转对象>>>>>>>" + CommonParamsInterceptor.formatLog(json))
            return try {
                GsonUtil.getGson()
                    .fromJson<HttpResult<T>>(json, type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }

        /**
         * 可先发出缓存结果，再发出网络结果；网络请求成功时写入缓存
         */
        fun <T> loadWithCache(key: String, type: Type, observable: Observable<HttpResult<T>>?, loadCache: Boolean = true, cacheResult: Boolean = true, listener: ObservableValue<T>? = null): Observable<HttpResult<T>> {


            // A null network observable becomes an immediate error, which still follows any cached
            // item.
            var source: Observable<HttpResult<T>> = observable?.doOnNext(SaveResultConsumer(cacheResult, key, listener)) ?:
                    Observable.error(Throwable("未知异常"))

            if (loadCache) {
                // concat subscribes to the network only after the cache source completes, so the
                // cached result always comes first.
                source = Observable.concat(loadFromCache(key, type), source)
            }

            return source
        }

        private class SaveResultConsumer<T>(
            private val save: Boolean,
            private val key: String,
            private val listener: ObservableValue<T>?
        ) : Consumer<HttpResult<T>> {
            override fun accept(tHttpResult: HttpResult<T>) {
                saveResult(tHttpResult)
            }

            private fun saveResult(result: HttpResult<T>) {
                // Only successful results are cached, and only when caching was asked for.
                if (save && result.isSuccess) {
                    val json = GsonUtil.getGson().toJson(result)
                    CacheManager.getInstance().put(key, json)
                }
                // The version is bumped for every network result, including failed or unsaved
                // ones.
                listener?.bumpVersion() ?: Unit
            }
        }
    }
}
