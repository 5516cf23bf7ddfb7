/*
 * Provides shared transformers that run the upstream on the io or computation scheduler and
 * deliver results on the Android main thread.
 */
package com.priratec.hundredmetres.base

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

private object IoTransformer : ObservableTransformer<Any, Any> {
    override fun apply(it: Observable<Any>) = schedule(it)

    private fun schedule(it: Observable<Any>): Observable<Any> {
        // delayError is true here, so an error is delivered only after the items queued before it;
        // the computation variant uses the default and may drop them.
        return it.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread(), true)
    }
}

private object ComputationTransformer : ObservableTransformer<Any, Any> {
    override fun apply(it: Observable<Any>) = schedule(it)

    private fun schedule(it: Observable<Any>): Observable<Any> {
        return it.subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
    }
}

class SchedulerTransformers {

    companion object {
        /**
         * 线程切换
         */
        fun <T> ioSchedulers(): ObservableTransformer<T, T> {
            // One object serves every T through an unchecked cast, which works because generic
            // types are erased at runtime.
            return IoTransformer as ObservableTransformer<T, T>
        }


        /**
         * 线程切换
         */
        fun <T> computationSchedulers(): ObservableTransformer<T, T> {
            return ComputationTransformer as ObservableTransformer<T, T>
        }

    }
}
