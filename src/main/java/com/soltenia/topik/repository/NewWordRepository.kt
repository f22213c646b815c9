/*
 * Wraps the wordPlanAsync service call in apiCall and returns a WordPlanBean; PlayWordRepository's
 * method with the same name calls a different endpoint.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.WordPlanBean

class NewWordRepository : BaseRepository() {

    suspend fun wordPlan(map: Map<String, String>): BaseResponse<WordPlanBean> = apiCall {
        ApiRetrofitClient.service.wordPlanAsync(map).await()
    }
}
