/*
 * Gson type token that keeps HttpResult<List<CSOrderListEntity>> intact through erasure for
 * parsing.
 */
package com.priratec.hundredmetres.ui.order

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.CSOrderListEntity
import com.priratec.hundredmetres.model.HttpResult

class CsOrderListType:TypeToken<HttpResult<List<CSOrderListEntity>>>()
