/*
 * Exposes four suspend calls that each pass the caller's string map as given to a method on
 * ApiRetrofitClient.service, await that result inside apiCall, and return the typed BaseResponse.
 * The class declares no fields, so the calls need no set order.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.CashLogBean
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.bean.UserInfo
import com.soltenia.topik.bean.WeChatPaySignBean

class StudyBeanRepository : BaseRepository() {

    suspend fun cashLog(map: Map<String, String>): BaseResponse<List<CashLogBean>> =
            apiCall { ApiRetrofitClient.service.cashLogAsync(map).await() }

    suspend fun userInfo(map: Map<String, String>): BaseResponse<UserInfo> =
            apiCall { ApiRetrofitClient.service.userInfoAsync(map).await() }

    /**
     * The list of PaySizeBean comes from getAllGoodsAsync, not from a service method named after
     * pay size.
     */
    suspend fun getPaySize(map: Map<String, String>): BaseResponse<List<PaySizeBean>> =
            apiCall { ApiRetrofitClient.service.getAllGoodsAsync(map).await() }

    suspend fun getPayOrderInfo(map: Map<String, String>): BaseResponse<WeChatPaySignBean> =
            apiCall { ApiRetrofitClient.service.getPayOrderAsync(map).await() }
}
