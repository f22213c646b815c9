/*
 * Wraps a single remote service call, myBooksAsync, in the base class's apiCall block and suspends
 * until its deferred result arrives.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.MyBookBean

class MyCourseRepository:BaseRepository() {

    suspend fun myBooks(map:Map<String,String>):BaseResponse<List<MyBookBean>> = apiCall {
        ApiRetrofitClient.service.myBooksAsync(map).await()
    }
}
