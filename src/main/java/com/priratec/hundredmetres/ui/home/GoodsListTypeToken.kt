/*
 * Keeps the generic type of an HTTP result holding a list of GoodsByCategoryEntity at runtime for
 * Gson.
 */
package com.priratec.hundredmetres.ui.home

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.HttpResult

class GoodsListTypeToken : TypeToken<HttpResult<List<GoodsByCategoryEntity>>>()
