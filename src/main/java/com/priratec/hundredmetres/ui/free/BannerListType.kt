/*
 * Captures, through a Gson TypeToken subclass, the generic type of a response holding a list of
 * banners.
 */
package com.priratec.hundredmetres.ui.free

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.BannerListEntity
import com.priratec.hundredmetres.model.HttpResult

class BannerListType : TypeToken<HttpResult<List<BannerListEntity>>>()
