/*
 * Each suspend method passes its map of request parameters unchanged to one Retrofit service call
 * on ApiRetrofitClient.service, awaits that call's deferred result, and runs it inside apiCall
 * from BaseRepository. The result is a BaseResponse typed by the endpoint's payload. No state is
 * shared, so the calls can be made in any order.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.ComExerBean
import com.soltenia.topik.bean.ExamListBean
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.bean.UserInfo
import com.soltenia.topik.bean.WeChatPaySignBean
import com.soltenia.topik.bean.WrongBooksBean

/**
 * Holds no fields, and every method must be called from a coroutine. A few method names differ
 * from their endpoints: getPaySize calls getAllGoodsAsync and getByAllWrong calls
 * getHomeByAllAsync.
 */
class ComExerciseRepository : BaseRepository(){

    //    获取试卷分类名称
    suspend fun getTag(map: Map<String, String>): BaseResponse<List<ComExerBean>> = apiCall { ApiRetrofitClient.service.exerciseTagAsync(map).await() }

    /**
     * Returns the same ExamListBean list type as getByExerciseBook, but from the getByAll
     * endpoint.
     */
    suspend fun getByAll(map: Map<String, String>): BaseResponse<List<ExamListBean>> = apiCall { ApiRetrofitClient.service.getByAllAsync(map).await() }

    suspend fun getByExerciseBook(map: Map<String, String>): BaseResponse<List<ExamListBean>> =
            apiCall { ApiRetrofitClient.service.getByExerciseBookAsync(map).await() }


    /**
     * Returns a plain String payload, unlike the list-returning calls above.
     */
    suspend fun report(map: Map<String, String>): BaseResponse<String> = apiCall { ApiRetrofitClient.service.reportAsync(map).await() }


    /**
     * Returns ComExerBean items, the same payload type as getTag.
     */
    suspend fun allExerciseBook(map: Map<String, String>): BaseResponse<List<ComExerBean>> = apiCall { ApiRetrofitClient.service.allExerciseBookAsync(map).await() }

    /**
     * Returns a String payload rather than a bean, like report.
     */
    suspend fun buyExerciseBook(map: Map<String, String>): BaseResponse<String> = apiCall { ApiRetrofitClient.service.buyExerciseBookAsync(map).await() }

    //  获取商品信息
    suspend fun getPaySize(map: Map<String, String>): BaseResponse<List<PaySizeBean>> = apiCall { ApiRetrofitClient.service.getAllGoodsAsync(map).await() }


    // 获取微信支付信息
    suspend fun getPayOrderInfo(map: Map<String, String>): BaseResponse<WeChatPaySignBean> = apiCall{ApiRetrofitClient.service.getPayOrderAsync(map).await()}

    // 获取用户信息
    suspend fun userInfo(map: Map<String, String>): BaseResponse<UserInfo> = apiCall{ApiRetrofitClient.service.userInfoAsync(map).await()}


    //    错题集
    suspend fun getByAllWrong(map: Map<String, String>): BaseResponse<List<WrongBooksBean>> = apiCall { ApiRetrofitClient.service.getHomeByAllAsync(map).await() }
}
