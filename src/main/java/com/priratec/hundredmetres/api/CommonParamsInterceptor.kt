package com.priratec.hundredmetres.api

import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.renvafen.utils.LogUtil
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * The server takes no parameters beyond each call's own, so this only writes every request and
 * its response body to the log.
 */
class CommonParamsInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val body = request.body()?.let { Buffer().apply { it.writeTo(this) }.readUtf8() } ?: ""
        LogUtil.d("请求>>>>>>>" + request.method() + " " + request.url() + " " + body)
        val response = chain.proceed(request)
        LogUtil.d("响应>>>>>>>" + request.url() + "\n" + formatLog(response.peekBody(Long.MAX_VALUE).string()))
        return response
    }

    companion object {
        /**
         * Indents JSON for the log; text that is not JSON comes back as it is.
         */
        @JvmStatic
        fun formatLog(json: String): String {
            return try {
                GsonBuilder().setPrettyPrinting().serializeNulls().create().toJson(JsonParser.parseString(json))
            } catch (e: JsonParseException) {
                json
            }
        }
    }
}
