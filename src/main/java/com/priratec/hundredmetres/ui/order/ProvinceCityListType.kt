/*
 * Gson type token for a bare List<ProvinceCityEntity>, with no HttpResult wrapper.
 */
package com.priratec.hundredmetres.ui.order

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.ProvinceCityEntity

class ProvinceCityListType:TypeToken<List<ProvinceCityEntity>>()
