/*
 * Gson type token that captures HttpResult<MultiPageEntity<OrderListEntity>> for parsing a paged
 * reply.
 */
package com.priratec.hundredmetres.ui.order

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.OrderListEntity

class OrderListMultiPageType:TypeToken<HttpResult<MultiPageEntity<OrderListEntity>>>()
