/*
 * Fetches article lists and article content through the shared Retrofit service, forwarding each
 * map unchanged and awaiting the deferred reply inside apiCall.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository

class FunctionRepository : BaseRepository() {
    suspend fun getFunctionList(map: Map<String, String>)= apiCall {
        ApiRetrofitClient.service.articleListAsync(map).await()
    }
    /**
     * Its return type is inferred from apiCall.
     */
    suspend fun getFunctionContent(map: Map<String, String>)= apiCall {
        ApiRetrofitClient.service.articleContentAsync(map).await()
    }

}
