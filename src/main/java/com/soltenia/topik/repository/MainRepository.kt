/*
 * Wraps the request methods of the shared ApiRetrofitClient.service in suspending functions. Each
 * method passes its argument to the matching service call without changing it: a request map for
 * most, a single token for getVipState, and nothing for androidVersion. It then awaits the result
 * inside apiCall, which comes from BaseRepository. The methods share no state, so they can be
 * called in any order from a coroutine.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository

/**
 * Each method's return type is not declared, so it is inferred from what apiCall returns for that
 * call.
 */
class MainRepository : BaseRepository() {

    /**
     *获取userinfo
     */
    suspend fun userInfo(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.userInfoAsync(map).await() }

    /**
     *修改用户信息
     */
    suspend fun upData(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.upDataAsync(map).await() }

    /**
     *退出登录
     */
    suspend fun logOff(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.logOffAsync(map).await() }

    /**
     *上报推送注册ID
     */
    suspend fun subRegistrationId(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.subRegistrationIdAsync(map).await() }

    /**
     *检查更新
     */
    suspend fun androidVersion() = apiCall { ApiRetrofitClient.service.androidVersionAsync().await() }

    /**
     *获取所有套题
     */
    suspend fun examAll(map: Map<String, String>) = apiCall { ApiRetrofitClient.service.examAllAsync(map).await() }

    /**
     *提交答案
     */
    suspend fun examBook(map: Map<String, String>) = apiCall { ApiRetrofitClient.service.examBookAsync(map).await() }

    /**
     *提交反馈
     */
    suspend fun reportFrame(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.reportFrameAsync(map).await() }

    /**
     *查询新闻未读数量
     */
    suspend fun getNewsCount(map: Map<String, String>) =
        apiCall { ApiRetrofitClient.service.unreadCountAsync(map).await() }

    /**
     *vip状态获取
     */
    suspend fun getVipState(token: String) =
        apiCall { ApiRetrofitClient.service.vipStateAsync(token).await() }
}
