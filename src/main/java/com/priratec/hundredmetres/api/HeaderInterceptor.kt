package com.priratec.hundredmetres.api

import com.priratec.hundredmetres.UserPrefs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the signed-in user's token and id with every request, as the headers user_token and
 * user_id. A value that is not stored is left out.
 */
class HeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val prefs = UserPrefs.instance
        val builder = chain.request().newBuilder()
        prefs.userToken?.let { builder.header("user_token", it) }
        prefs.userId?.let { builder.header("user_id", it) }
        return chain.proceed(builder.build())
    }
}
