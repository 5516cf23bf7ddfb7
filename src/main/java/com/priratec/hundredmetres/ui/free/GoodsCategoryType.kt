/*
 * Captures for Gson the generic type of a response holding a list of goods categories.
 */
package com.priratec.hundredmetres.ui.free

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MarketCategoryEntity

class GoodsCategoryType : TypeToken<HttpResult<List<MarketCategoryEntity>>>()
