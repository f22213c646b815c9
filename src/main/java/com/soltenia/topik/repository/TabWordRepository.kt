/*
 * Single suspend wrapper: the map goes as given to getExamTagAsync, and the awaited list of
 * ExeTagBean comes back through apiCall as a BaseResponse.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.ExeTagBean

class TabWordRepository : BaseRepository() {

    suspend fun getExamTag(map: Map<String, String>): BaseResponse<List<ExeTagBean>> =
            apiCall { ApiRetrofitClient.service.getExamTagAsync(map).await() }

}
