/*
 * Loads search-related data from the API and publishes each result through its own lazily created
 * ObservableValue, which the UI observes. Each load method gets ApiClient.service, runs the
 * request through SchedulerTransformers.ioSchedulers, and handles the outcome in a ResultObserver.
 * A null payload goes to onEmpty, and a non-null one is set on the matching observable. Errors put
 * the message into stringValue; the eject and category searches also pop up a goods-not-found
 * dialog, which this presenter keeps one reference to.
 */
package com.priratec.hundredmetres.ui.main

import android.content.Context
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.model.EjectSearchEntity
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.GoodsSearchEntity
import com.priratec.hundredmetres.model.JudgeFromEntity
import com.priratec.hundredmetres.widget.dialog.GoodsNotFoundDialog

class SearchPresenter(context: Context) : BasePresenter(context) {

    /**
     * Creates the holder on first call and returns that same instance afterwards, so observers and
     * loaders share one object.
     */
    fun getGoodsSearchResult(): ObservableValue<GoodsSearchEntity>? {
        if (goodsSearchResult == null) {
            goodsSearchResult = ObservableValue()
        }
        return goodsSearchResult
    }

    fun getEjectSearchResult(): ObservableValue<EjectSearchEntity>? {
        if (ejectSearchResult == null) {
            ejectSearchResult = ObservableValue()
        }
        return ejectSearchResult
    }

    fun getGoodsByCategoryResult(): ObservableValue<GoodsByCategoryEntity>? {
        if (goodsByCategoryResult == null) {
            goodsByCategoryResult = ObservableValue()
        }
        return goodsByCategoryResult
    }

    fun getJudgeFromResult(): ObservableValue<JudgeFromEntity>? {
        if (judgeFromResult == null) {
            judgeFromResult = ObservableValue()
        }
        return judgeFromResult
    }

    /**
     * 搜索弹射
     */
    fun loadEjectSearch(keyword: Int, destination_id: String) {
        // With no API service available, the request is skipped silently, and neither the result
        // holder nor stringValue changes.
        val apiService = ApiClient.service ?: return
        apiService.ejectSearch(keyword, destination_id)?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<EjectSearchEntity?>() {

                override fun onSuccess(t: EjectSearchEntity?) {
                    // A successful response with no body is routed to onEmpty instead of being
                    // published.
                    if (t == null) {

                        onEmpty()
                    } else {
                        getEjectSearchResult()?.setValue(t)
                    }
                }

                override fun onError(e: String?) {
                    // Besides exposing the error text, a failed eject search shows the
                    // goods-not-found dialog.
                    stringValue.value = e
                    showLoadingDialog()
                }
            })
    }

    fun loadJudgeFrom(token: String) {
        val apiService = ApiClient.service ?: return
        apiService.judgeFrom(token)?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<JudgeFromEntity?>() {

                override fun onSuccess(t: JudgeFromEntity?) {
                    if (t == null) {
                        onEmpty()
                    } else {
                        getJudgeFromResult()?.setValue(t)
                    }
                }

                // Unlike the two search calls, a failure here only sets the error text and shows
                // no dialog.
                override fun onError(e: String?) {
                    stringValue.value = e
                }
            })
    }

    fun loadGoodsByCategory(categoryId: String) {
        val apiService = ApiClient.service ?: return
        apiService.searchBaiMiCommand(categoryId)?.compose(SchedulerTransformers.ioSchedulers())
            ?.subscribeWith(object : ResultObserver<GoodsByCategoryEntity?>() {
                override fun onSuccess(t: GoodsByCategoryEntity?) {
                    if (t == null) {
                        onEmpty()
                    } else {
                        getGoodsByCategoryResult()?.setValue(t)
                    }
                }

                override fun onError(e: String?) {
                    stringValue.value = e
                    showLoadingDialog()
                }
            })
    }

    /**
     * 显示商品未找到弹窗
     */
    private fun showLoadingDialog() {
        // Any earlier dialog is dismissed and dropped first, so the field refers only to the
        // newest one.
        if (loadingDialog != null) {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
        loadingDialog = GoodsNotFoundDialog(context)
        loadingDialog?.setListener(object : GoodsNotFoundDialog.OnGoodsNotFoundListener {
            override fun onDismiss() {
                loadingDialog?.dismiss()
            }
        })
        // Back press and outside taps are disabled; the listener's onDismiss callback is what
        // closes it.
        loadingDialog?.setCancelable(false)
        loadingDialog?.setCanceledOnTouchOutside(false)
        loadingDialog?.show()
    }

    /**
     * 搜索的结果
     */
    private var goodsSearchResult: ObservableValue<GoodsSearchEntity>? = null
    /**
     * Like goodsSearchResult, stays null until its getter first runs.
     */
    private var ejectSearchResult: ObservableValue<EjectSearchEntity>? = null
    private var goodsByCategoryResult: ObservableValue<GoodsByCategoryEntity>? = null
    private var judgeFromResult: ObservableValue<JudgeFromEntity>? = null
    /**
     * Last dialog created by showLoadingDialog.
     */
    private var loadingDialog: GoodsNotFoundDialog? = null
}
