/*
 * Wraps one remote call: errWord passes the caller's map to errWordAsync, awaits it inside apiCall
 * and returns a BaseResponse of String.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse

class SpellRepository : BaseRepository() {

    suspend fun errWord(map: Map<String, String>): BaseResponse<String> =
            apiCall { ApiRetrofitClient.service.errWordAsync(map).await() }

}
