/*
 * Wraps a server response: apiData returns the payload, possibly null, when code is 200, and
 * otherwise throws ApiException with code and message.
 */
package com.app.model

import app.net.exception.ApiException

/**
 * @param code 错误码，200表示成功，其它值表示失败
 * @param message 错误信息
 * @param data 具体数据
 */
data class ApiResult<T>(
    val code: Int,
    val message: String,
    var data: T?
) {


    fun apiData(): T? {
        if (code == 200) {
            data.let {
                return it
            }
        } else {
            throw ApiException(code, message)
        }
    }

    override fun toString(): String {
        return "SYXJZTSSDT(code=$code, message=$message, data=$data)"
    }
}
