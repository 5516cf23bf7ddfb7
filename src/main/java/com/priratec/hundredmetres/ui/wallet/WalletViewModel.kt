package com.priratec.hundredmetres.ui.wallet

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.WalletBillEntity
import com.priratec.hundredmetres.model.WalletInfoEntity

/**
 * Loads wallet info, bill pages and withdrawals. Any failure message goes to stringValue.
 */
class WalletViewModel(context: Context) : BasePresenter(context) {

    private var walletInfoData: ObservableValue<WalletInfoEntity>? = null
    private var walletBillData: ObservableValue<MultiPageEntity<WalletBillEntity>>? = null

    /**
     * Created on first use, so observers and the later setValue share one instance.
     */
    fun getWalletInfoData(): ObservableValue<WalletInfoEntity>? {
        if (walletInfoData == null) {
            walletInfoData = ObservableValue<WalletInfoEntity>()
        }
        return walletInfoData
    }

    fun getWalletBillData(): ObservableValue<MultiPageEntity<WalletBillEntity>>? {
        if (walletBillData == null) {
            walletBillData = ObservableValue<MultiPageEntity<WalletBillEntity>>()
        }
        return walletBillData
    }

    fun loadWalletInfo() {
        addDisposable(
            ApiClient.service?.getWalletInfo()
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object : ResultObserver<WalletInfoEntity>() {
                    override fun onSuccess(data: WalletInfoEntity?) {
                        // A null payload goes to onEmpty and does not overwrite the held value.
                        if (data == null) {
                            onEmpty()
                        } else {
                            getWalletInfoData()?.setValue(data)
                        }
                    }

                    override fun onError(errorMsg: String?) {
                        stringValue.setValue(errorMsg)
                    }
                })
        )
    }

    fun loadWalletBillList(billType: Int, page: Int) {
        // The key includes billType and page, so each list and page is cached separately. For
        // billType 2 and page 3 it is "getWalletBillList?billType=2&pageNO=3".
        val cacheKey = "getWalletBillList?billType=$billType&pageNO=$page"
        // The TypeToken subclass keeps the full generic type for Gson, which erasure would
        // otherwise drop.
        val type = object : TypeToken<HttpResult<MultiPageEntity<WalletBillEntity>>>() {}.type
        val observable = ApiClient.service?.getWalletBills(billType, page)
        // Only the first page is treated as a refresh
        addDisposable(
            ResultCache.loadWithCache(cacheKey, type, observable, isRefresh = page == 1, observableValue = getWalletBillData())
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith(object : ResultObserver<MultiPageEntity<WalletBillEntity>>() {
                    override fun onSuccess(data: MultiPageEntity<WalletBillEntity>?) {
                        if (data == null) {
                            onEmpty()
                        } else {
                            // This is the same holder that was passed to the cache loader as
                            // observableValue.
                            getWalletBillData()?.setValue(data)
                        }
                    }

                    override fun onError(errorMsg: String?) {
                        stringValue.setValue(errorMsg)
                    }
                })
        )
    }

    /**
     * The amount is sent as the string the user typed, without being parsed.
     */
    fun withdraw(amount: String) {
        addDisposable(
            ApiClient.service?.withdraw(amount)
                ?.compose(SchedulerTransformers.ioSchedulers())
                ?.subscribeWith(object : ResultObserver<Any>() {
                    override fun onSuccess(data: Any?) {
                        // WithdrawFragment treats this as a success signal only and never reads
                        // the payload.
                        objectValue?.setValue(data)
                    }

                    override fun onError(errorMsg: String?) {
                        stringValue.setValue(errorMsg)
                    }
                })
        )
    }
}
