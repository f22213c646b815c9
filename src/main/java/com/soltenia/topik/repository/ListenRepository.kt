/*
 * Fetches listening playback data by passing a parameter map to descListenAsync and awaiting it
 * inside apiCall from BaseRepository.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.ListenPlayBean

class ListenRepository : BaseRepository(){
    suspend fun descListen(map: Map<String, String>):BaseResponse<ListenPlayBean> =
        apiCall {ApiRetrofitClient.service.descListenAsync(map).await() }
}
