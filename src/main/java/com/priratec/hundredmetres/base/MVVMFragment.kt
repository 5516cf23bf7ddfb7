/*
 * Ties one presenter to each fragment view: it is created in onViewCreated if absent and disposed
 * and dropped in onDestroyView. observeData and addDisposable pass through to it, and do nothing
 * while it is null.
 */
package com.priratec.hundredmetres.base

import android.os.Bundle
import android.view.View
import com.renvafen.fragmentation.BaseFragment
import io.reactivex.disposables.Disposable

/**
 * MVVM模式
 *
 * @param T 必须是BasePresenter的子类
 */
abstract class MVVMFragment<T : BasePresenter>() : BaseFragment() {
    protected var viewModel: T? = null
        private set

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel?.dispose()
        viewModel = null
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // The presenter is only built when none exists, and onViewModelCreated runs only if it is
        // not null, before super.onViewCreated.
        viewModel ?: run {

            viewModel = createViewModel()
        }

        viewModel?.let {
            onViewModelCreated()
        }
        super.onViewCreated(view, savedInstanceState)
    }

    protected abstract fun createViewModel(): T?

    protected open fun onViewModelCreated() {
    }

    protected open fun <E> observeData(value: ObservableValue<E>?, observer: ValueListener<E>) {
        viewModel?.bind(value, observer)
    }

    protected fun addDisposable(subscription: Disposable?) {
        viewModel?.addDisposable(subscription)
    }
}
