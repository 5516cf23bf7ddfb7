/*
 * Declares a Gson TypeToken subclass that keeps the full generic type of a paged cart-list HTTP
 * result at runtime.
 */
package com.priratec.hundredmetres.ui.home

import com.google.gson.reflect.TypeToken
import com.priratec.hundredmetres.model.HttpResult
import com.priratec.hundredmetres.model.MultiPageEntity
import com.priratec.hundredmetres.model.ShoppingCartListEntity

class CartListTypeToken : TypeToken<HttpResult<MultiPageEntity<ShoppingCartListEntity>>>()
