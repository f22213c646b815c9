/*
 * Fetches a word task and a homework check, each by awaiting a service call inside apiCall and
 * returning its BaseResponse.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.CheckHw
import com.soltenia.topik.bean.ToDayTaskBean

class ReadyStudyRepository : BaseRepository() {

    suspend fun wordTask(map: Map<String, String>):
            BaseResponse<ToDayTaskBean> {
        return apiCall { ApiRetrofitClient.service.wordTaskAsync(map).await() }
    }
 /**
  * Unlike wordTask, this takes no parameter map, so the request carries no fields from the caller.
  */
 suspend fun checkHw():
            BaseResponse<CheckHw> {
        return apiCall { ApiRetrofitClient.service.checkHwAsync().await() }
    }
}
