package com.priratec.hundredmetres.ui.order

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.StationListEntity

/**
 * Subclassing TypeToken keeps the list's element type available to Gson at runtime.
 */
class StationListType:TypeToken<HttpResult<List<StationListEntity>>>()
