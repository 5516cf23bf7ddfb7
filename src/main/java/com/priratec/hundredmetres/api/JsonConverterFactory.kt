/*
 * Builds the Retrofit converter that reads each response body as JSON into the declared type with
 * one shared Gson instance. The body is closed once it has been read.
 */
package com.priratec.hundredmetres.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads response bodies with Gson into the declared type, e.g. HttpResult<UserInfoEntity>.
 */
class JsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // The Gson adapter is looked up once, when Retrofit asks for a converter for this type,
        // and each body that converter reads reuses it.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any?> { body -> body.use { adapter.fromJson(it.charStream()) } }
    }

    companion object {
        @JvmStatic
        fun create(): JsonConverterFactory = JsonConverterFactory(Gson())
    }
}
