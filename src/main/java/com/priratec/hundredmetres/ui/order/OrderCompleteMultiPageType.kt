/*
 * Gson type token that captures HttpResult<MultiPageEntity<OrderCompleteEntity>>, so a paged reply
 * can be parsed with its full generic type.
 */
package com.priratec.hundredmetres.ui.order

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.OrderCompleteEntity

class OrderCompleteMultiPageType:TypeToken<HttpResult<MultiPageEntity<OrderCompleteEntity>>>()
