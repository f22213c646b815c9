/*
 * Groups three service calls, an unread count and two read calls. Each one passes the caller's map
 * through unchanged and awaits the deferred result inside apiCall.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.NewsCountBean

class NewsRepository:BaseRepository() {

    /**
     * The method name differs from the endpoint it calls, which is unreadCountAsync.
     */
    suspend fun getNewsCount(map: Map<String, String>): BaseResponse<NewsCountBean> = apiCall {
        ApiRetrofitClient.service.unreadCountAsync(map).await()
    }

    suspend fun readSys(map: Map<String, String>): BaseResponse<String> = apiCall {
        ApiRetrofitClient.service.readSysAsync(map).await()
    }

    suspend fun readEvent(map: Map<String, String>): BaseResponse<String> = apiCall {
        ApiRetrofitClient.service.readEventAsync(map).await()
    }
}
