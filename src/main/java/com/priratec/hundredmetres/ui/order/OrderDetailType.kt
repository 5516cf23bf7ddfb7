/*
 * Gson type token that keeps HttpResult<OrderDetailEntity> intact through erasure for parsing.
 */
package com.priratec.hundredmetres.ui.order

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.OrderDetailEntity

class OrderDetailType:TypeToken<HttpResult<OrderDetailEntity>>()
