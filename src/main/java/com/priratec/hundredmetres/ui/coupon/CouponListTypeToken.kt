/*
 * Carries the fully parameterized response type, HttpResult around a page of coupons, which the
 * presenter passes to the cache loader.
 */
package com.priratec.hundredmetres.ui.coupon

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.CouponListEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity

class CouponListTypeToken : TypeToken<HttpResult<MultiPageEntity<CouponListEntity>>>()
