package com.soltenia.topik.base

/**
 * Repository base: a failed call (network, HTTP or parsing) comes back as a response with res 0
 * and the error's message, never as an exception.
 */
open class BaseRepository {
    suspend fun <T : Any> apiCall(call: suspend () -> BaseResponse<T>): BaseResponse<T> {
        return try {
            call()
        } catch (e: Exception) {
            @Suppress("UNCHECKED_CAST")
            BaseResponse(0, e.message ?: e.toString(), null as T)
        }
    }
}
