/*
 * Wraps six suspend requests for system messages and events: fetching each kind's list, marking
 * one as read and deleting one. Each method passes the caller's map unchanged to
 * ApiRetrofitClient.service, awaits the async result inside apiCall and returns the BaseResponse
 * it yields.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.SystemMsgBean

class PushListRepository : BaseRepository() {

    /**
     * System-message lists and event lists both come back as List<SystemMsgBean>, so one item type
     * serves both kinds.
     */
    suspend fun getSystemPushList(map: Map<String, String>):
            BaseResponse<List<SystemMsgBean>> {
        return apiCall { ApiRetrofitClient.service.getSystemMsgAsync(map).await() }
    }
    suspend fun eventList(map: Map<String, String>):
            BaseResponse<List<SystemMsgBean>> {
        return apiCall { ApiRetrofitClient.service.eventListAsync(map).await() }
    }
    /**
     * The read and delete calls return BaseResponse<String> rather than an updated list, so
     * showing the change takes a separate list call.
     */
    suspend fun readSys(map: Map<String, String>):
            BaseResponse<String> {
        return apiCall { ApiRetrofitClient.service.readSysAsync(map).await() }
    }
    suspend fun readEvent(map: Map<String, String>):
            BaseResponse<String> {
        return apiCall { ApiRetrofitClient.service.readEventAsync(map).await() }
    }
    suspend fun delEvent(map: Map<String, String>):
            BaseResponse<String> {
        return apiCall { ApiRetrofitClient.service.delEventAsync(map).await() }
    }
    suspend fun delSys(map: Map<String, String>):
            BaseResponse<String> {
        return apiCall { ApiRetrofitClient.service.delSysAsync(map).await() }
    }
}
