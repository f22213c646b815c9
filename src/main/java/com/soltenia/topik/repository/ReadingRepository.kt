/*
 * Fetches the reading list by passing the caller's map to readingListAsync, awaiting it inside
 * apiCall and returning a BaseResponse that wraps a HotDataBean.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.HotDataBean

class ReadingRepository : BaseRepository() {

    suspend fun readingList(map: Map<String, String>):
            BaseResponse<HotDataBean> {
        return apiCall { ApiRetrofitClient.service.readingListAsync(map).await() }
    }
}
