/*
 * Sends a phone verification code, logs in with phone and code, and checks a saved token, each by
 * awaiting the matching call on the shared Retrofit service inside the inherited apiCall. Every
 * method suspends, so callers must run inside a coroutine.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.LoginBean

class LoginRepository : BaseRepository() {
    suspend fun sendPhoneCode(phone: String): BaseResponse<String> {
        return apiCall {
            ApiRetrofitClient.service.sendPhoneCodeAsync(phone).await()
        }
    }

    suspend fun loginByPhoneCode(phone: String, code: String): BaseResponse<LoginBean> {
        return apiCall {
            ApiRetrofitClient.service.loginByPhoneCodeAsync(phone, code).await()
        }
    }

    /**
     * Gives back the same LoginBean response type as a phone-code login.
     */
    suspend fun loginTokenVerify(token: String): BaseResponse<LoginBean> {
        return apiCall {
            ApiRetrofitClient.service.loginTokenVerifyAsync(token).await()
        }
    }
}
