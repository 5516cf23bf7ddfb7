/*
 * Wraps a response message, integer code and optional data, where success means code 0.
 */
package com.priratec.hundredmetres.model

/**
 * 请求返回的数据封装
 */

data class HttpResult<T>(
        val  message: String?,
        val  code: Int,
        var data: T?
) {
    val isSuccess: Boolean
        get() = code == 0
}
