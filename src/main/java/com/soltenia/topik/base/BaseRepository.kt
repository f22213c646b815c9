package com.soltenia.topik.base

import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.CancellationException

/**
 * Repository base: a failed call (network, HTTP or parsing) comes back as a response with res 0
 * and the error's message, never as an exception; a cancelled call ends its coroutine.
 */
open class BaseRepository {
    suspend fun <T : Any> apiCall(call: suspend () -> BaseResponse<T>): BaseResponse<T> {
        return try {
            call()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Parsed as the server's own failures are: res and err, and no data.
            val error = JsonObject().apply { addProperty("res", 0); addProperty("err", e.message ?: e.toString()) }
            @Suppress("UNCHECKED_CAST")
            Gson().fromJson(error, BaseResponse::class.java) as BaseResponse<T>
        }
    }
}
