/*
 * Each method wraps one call on ApiRetrofitClient.service in the inherited apiCall, awaits its
 * deferred result, and returns the BaseResponse. Inputs pass straight through, and no state is
 * shared, so the methods can be called in any order.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.VIPStateBean
import com.soltenia.topik.bean.VipGoodsBean
import com.soltenia.topik.bean.WeChatPaySignBean

class VipRepository : BaseRepository() {

    suspend fun getVip(map: Map<String,String>): BaseResponse<List<VipGoodsBean>> {
        return apiCall { ApiRetrofitClient.service.vipGoodsAsync(map).await() }
    }

    suspend fun payVip(map: Map<String,String>): BaseResponse<WeChatPaySignBean> {
        return apiCall { ApiRetrofitClient.service.vipOrderAsync(map).await() }
    }

    /**
     * This takes a bare token string, while the other two take a parameter map.
     */
    suspend fun getVipState(token : String): BaseResponse<VIPStateBean> {
        return apiCall { ApiRetrofitClient.service.vipStateAsync(token).await() }
    }
}
