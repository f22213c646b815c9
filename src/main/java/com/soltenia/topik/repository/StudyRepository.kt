/*
 * Passes a caller-built string map to myBooksAsync or cleanMemberAsync, awaits the result within
 * apiCall and returns it as a BaseResponse; the class declares no fields.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.MyBookBean

class StudyRepository:BaseRepository() {

    suspend fun myBooks(map: Map<String, String>): BaseResponse<List<MyBookBean>> =
            apiCall { ApiRetrofitClient.service.myBooksAsync(map).await() }

    suspend fun cleanMember(map: Map<String, String>): BaseResponse<String> =
            apiCall { ApiRetrofitClient.service.cleanMemberAsync(map).await() }
}
