/*
 * Wraps remote service requests for books, grammar, listening, payment and user data as suspend
 * calls. Each method passes its string map of request parameters unchanged to one
 * ApiRetrofitClient.service method, suspends on await, and runs that block through apiCall from
 * BaseRepository, so the caller gets whatever apiCall returns. This class holds no fields, so its
 * calls need no particular order.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.bean.UserInfo
import com.soltenia.topik.bean.WeChatPaySignBean
import com.soltenia.topik.bean.WordListBean

class WordRepository: BaseRepository(){
    suspend fun allBooks(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.allBooksAsync(map).await() }

    suspend fun buyBooks(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.buyBookAsync(map).await() }
    suspend fun useBooks(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.useBookAsync(map).await() }

    /**
     * The service method called here is getAllGoodsAsync, not one named after getPaySize, and the
     * map goes to it as given.
     */
    suspend fun getPaySize(map: Map<String, String>) =
    apiCall { ApiRetrofitClient.service.getAllGoodsAsync(map).await() }


    suspend fun getPayOrderInfo(map: Map<String, String>) =
    apiCall { ApiRetrofitClient.service.getPayOrderAsync(map).await() }

    suspend fun userInfo(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.userInfoAsync(map).await() }


    suspend fun getGrammarList(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.allGrammarAsync(map).await() }


    suspend fun getListenList(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.allListenAsync(map).await() }

    suspend fun buyListen(map: Map<String,String>) =
    apiCall{ApiRetrofitClient.service.buyListenAsync(map).await()}


    suspend fun buyGrammar(map: Map<String,String>) =
        apiCall{ApiRetrofitClient.service.buyGrammarAsync(map).await()}

    /**
     * The Async suffix aside, this is a suspend function like the others and awaits the service
     * result inside apiCall.
     */
    suspend fun urlGrammarAsync(map: Map<String,String>) =
        apiCall{ApiRetrofitClient.service.urlGrammarAsync(map).await()}

}
