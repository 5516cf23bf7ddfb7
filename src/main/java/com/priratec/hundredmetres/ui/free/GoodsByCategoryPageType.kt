/*
 * Captures, through a Gson TypeToken subclass, the generic type of a paged goods-by-category
 * response.
 */
package com.priratec.hundredmetres.ui.free

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.GoodsByCategoryEntity
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity

class GoodsByCategoryPageType : TypeToken<HttpResult<MultiPageEntity<GoodsByCategoryEntity>>>()
