/*
 * Exposes four sign-in endpoints of the shared Retrofit service as suspend functions. Each one
 * passes its string map through unchanged, awaits the asynchronous call inside BaseRepository's
 * apiCall and returns that call's BaseResponse. The methods hold no state of their own and can be
 * called in any order from a coroutine.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.ClockPrizesBean
import com.soltenia.topik.bean.SignDataObject
import com.soltenia.topik.bean.SignDaysBean

class ClockRepository : BaseRepository() {

    //  签到
    suspend fun sign(
            map: Map<String, String>
    ): BaseResponse<SignDataObject> {
        return apiCall {
            ApiRetrofitClient.service.signInAsync(map).await()
        }
    }

    // Get sign in days
    suspend fun signInDays(
            map: Map<String, String>
    ): BaseResponse<SignDaysBean> {
        return apiCall {
            ApiRetrofitClient.service.signInDaysAsync(map).await()
        }
    }

    /**
     * Unlike the other calls, this one returns a plain list of strings.
     */
    suspend fun signCalc(
            map: Map<String, String>
    ): BaseResponse<List<String>> {
        return apiCall {
            ApiRetrofitClient.service.signInCalcAsync(map).await()
        }
    }

    /**
     * Fetches the sign-in prize list using the same wrapper pattern as the other methods.
     */
    suspend fun signInPrizes(
            map: Map<String, String>
    ): BaseResponse<List<ClockPrizesBean>> {
        return apiCall {
            ApiRetrofitClient.service.signInPrizesAsync(map).await()
        }
    }


}
