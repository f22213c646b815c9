/*
 * Wraps two suspending Retrofit service calls in the inherited apiCall, passing each caller's
 * string map through unchanged.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository

class FaqRepository : BaseRepository(){
    suspend fun getListData(map: Map<String, String>)= apiCall {
        ApiRetrofitClient.service.qaqAsync(map).await()

    }

    /**
     * Same pattern, but awaits getHomeByAllAsync instead of qaqAsync.
     */
    suspend fun getByAll(map: Map<String, String>)= apiCall {
        ApiRetrofitClient.service.getHomeByAllAsync(map).await()

    }
}
