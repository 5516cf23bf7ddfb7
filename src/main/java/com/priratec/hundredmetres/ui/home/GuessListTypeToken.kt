/*
 * Keeps the generic type of an HTTP result holding a list of ShoppingCartListEntity at runtime for
 * Gson.
 */
package com.priratec.hundredmetres.ui.home

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.ShoppingCartListEntity

class GuessListTypeToken : TypeToken<HttpResult<List<ShoppingCartListEntity>>>()
