package com.priratec.hundredmetres.ui.order

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.TMOrderListEntity

/**
 * Subclassing TypeToken keeps the list's element type available to Gson at runtime.
 */
class TmOrderListType:TypeToken<HttpResult<List<TMOrderListEntity>>>()
