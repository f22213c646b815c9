/*
 * Holds a response's result code, error text and non-null payload.
 */
package com.soltenia.topik.base

open class BaseResponse<out T: Any>(val res: Int, val err: String, val data: T)
