/*
 * Gson type token with the same generic type as OrderCompleteMultiPageType:
 * HttpResult<MultiPageEntity<OrderCompleteEntity>>, kept through erasure for parsing.
 */
package com.priratec.hundredmetres.ui.order

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.OrderCompleteEntity

class OrderCompleteMultiPageTypeB:TypeToken<HttpResult<MultiPageEntity<OrderCompleteEntity>>>()
