package com.priratec.hundredmetres.ui.coupon

import android.content.Context
import com.priratec.hundredmetres.base.BasePresenter
import com.priratec.hundredmetres.base.ObservableValue
import com.priratec.hundredmetres.base.SchedulerTransformers
import com.priratec.hundredmetres.cache.ResultCache
import com.priratec.hundredmetres.api.ApiClient
import com.priratec.hundredmetres.api.ResultObserver
import com.priratec.hundredmetres.model.CouponListEntity
import com.priratec.hundredmetres.model.MultiPageEntity

class CouponListPresenter(context: Context) : BasePresenter(context) {
    private var couponListLiveData: ObservableValue<MultiPageEntity<CouponListEntity>>? = null


    /**
     * Created lazily and then reused, so observers attached in onViewModelCreated keep receiving
     * later pages.
     */
    fun getCouponListLiveData(): ObservableValue<MultiPageEntity<CouponListEntity>> {
        if (couponListLiveData == null) {
            couponListLiveData = ObservableValue()
        }
        return couponListLiveData!!
    }

    fun requestCouponList(status: Int, kind: Int, page: Int) {
        // Every parameter is part of the key. For example, status 1, kind 0, page 2 gives
        // "getCouponList?status=1&kind=0&pageNO=2".
        val key = "getCouponList?status=$status&kind=$kind&pageNO=$page"

        // Only page 1 is loaded with isRefresh set.
        ResultCache.loadWithCache<MultiPageEntity<CouponListEntity>>(
                key,
                CouponListTypeToken().type,
                ApiClient.service?.getCouponList(status, kind, page),
                isRefresh = page == 1)
                .compose(SchedulerTransformers.ioSchedulers())
                .subscribeWith<ResultObserver<MultiPageEntity<CouponListEntity>>>(object : ResultObserver<MultiPageEntity<CouponListEntity>>() {
                    override fun onSuccess(data: MultiPageEntity<CouponListEntity>?) {

                        // A null page goes to onEmpty and never reaches the list observers.
                        if (data == null) {
                            onEmpty()
                        } else {
                            getCouponListLiveData().setValue(data)
                        }

                    }

                    // The failure message is published through stringValue, which both fragments
                    // toast.
                    override fun onError(message: String?) {
                        stringValue.setValue(message)
                    }
                })
    }
}
