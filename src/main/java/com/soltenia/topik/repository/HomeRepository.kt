/*
 * Suspend wrappers for the home screen, each awaiting one call on the shared
 * ApiRetrofitClient.service inside apiCall from BaseRepository and returning that endpoint's typed
 * BaseResponse. The class holds no fields, so the methods can be called in any order, but only
 * from a coroutine.
 */
package com.soltenia.topik.repository

import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.base.BaseRepository
import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.BannerBean
import com.soltenia.topik.bean.ExamDaysBean
import com.soltenia.topik.bean.HomeExamDateBean
import com.soltenia.topik.bean.HomeModelBtn
import com.soltenia.topik.bean.HomeUrlBean
import com.soltenia.topik.bean.HotDataBean

//数据仓库只关心数据

class HomeRepository : BaseRepository() {
    //考试时间
    suspend fun  examDays(map: Map<String, String>): BaseResponse<List<ExamDaysBean>> =
        apiCall { ApiRetrofitClient.service.examDaysAsync(map).await() }
    suspend fun getNewsCategory(map: Map<String, String>): BaseResponse<String> =
        apiCall { ApiRetrofitClient.service.getNewsCategoryAsync().await() }
    suspend fun article_list(map: Map<String, String>): BaseResponse<HotDataBean> =
        apiCall { ApiRetrofitClient.service.getArticleListAsync(map).await() }
    /**
     * Home URL data comes from the bannerBtnAsync endpoint, not from bannerAsync, which banner
     * below uses.
     */
    suspend fun homeUrl():BaseResponse<HomeUrlBean> =
            apiCall { ApiRetrofitClient.service.bannerBtnAsync().await() }
    suspend fun banner():BaseResponse<List<BannerBean>> =
            apiCall { ApiRetrofitClient.service.bannerAsync().await() }
    /**
     * The map goes unchanged to examTimeAsync, a different endpoint from the examDaysAsync call in
     * examDays.
     */
    suspend fun  getExamData(map: Map<String, String>): BaseResponse<HomeExamDateBean> =
            apiCall { ApiRetrofitClient.service.examTimeAsync(map).await() }
    //获取首页模块标题
    suspend fun homeModelTitleAsync():BaseResponse<HomeModelBtn> =
            apiCall { ApiRetrofitClient.service.homeModelTitleAsync().await() }

}
