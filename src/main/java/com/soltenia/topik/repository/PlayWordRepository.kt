/*
 * Wraps three word-play service calls: a word list, a finish call and plan info. Each one suspends
 * on the service's deferred result inside apiCall and returns it typed.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.PlayDataBean
import com.soltenia.topik.bean.WordNewsErrorBean

class PlayWordRepository:BaseRepository() {

    suspend fun wordList(map:Map<String,String>):BaseResponse<List<PlayDataBean>> = apiCall {
        ApiRetrofitClient.service.wordListAsync(map).await()
    }

    suspend fun wordFinish(map:Map<String,String>):BaseResponse<String> = apiCall {
        ApiRetrofitClient.service.wordFinishAsync(map).await()
    }

    /**
     * Despite its name, this calls wordPlanInfoAsync and returns a WordNewsErrorBean, not the
     * WordPlanBean from NewWordRepository.wordPlan.
     */
    suspend fun wordPlan(map:Map<String,String>):BaseResponse<WordNewsErrorBean> = apiCall {
        ApiRetrofitClient.service.wordPlanInfoAsync(map).await()
    }
}
