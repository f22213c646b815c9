/*
 * Forwards a feedback string map to the service and awaits the deferred reply inside the inherited
 * apiCall.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository

class FeedBackRepository : BaseRepository() {

    suspend fun addFeedback(map : Map<String, String>) = apiCall {
        ApiRetrofitClient.service.addFeedbackAsync(map).await()
    }

}
