/*
 * Declares the server endpoints as a Retrofit interface whose relative paths resolve against
 * BASE_URL. Each call returns a Deferred that the caller awaits to get a BaseResponse typed by its
 * payload, or, for downloadFileAsync, the raw streamed ResponseBody. Most POST methods send a
 * Map<String,String> as the body, while the phone login, verification-code, push-token login and
 * VIP status calls pass values as query parameters. Some paths are declared twice with different
 * result types (exercise/getByAll, word/plan, exercise/getTag), so the same reply is decoded into
 * whichever bean the chosen method names.
 */
package com.soltenia.topik.api

import com.soltenia.topik.base.BaseResponse
import com.soltenia.topik.bean.ArticleDataBean
import com.soltenia.topik.bean.BannerBean
import com.soltenia.topik.bean.CashLogBean
import com.soltenia.topik.bean.CheckHw
import com.soltenia.topik.bean.ClockPrizesBean
import com.soltenia.topik.bean.ComExerBean
import com.soltenia.topik.bean.ExamDaysBean
import com.soltenia.topik.bean.ExamListBean
import com.soltenia.topik.bean.ExeTagBean
import com.soltenia.topik.bean.FAQDataBean
import com.soltenia.topik.bean.HomeExamDateBean
import com.soltenia.topik.bean.HomeModelBtn
import com.soltenia.topik.bean.HomeUrlBean
import com.soltenia.topik.bean.HotDataBean
import com.soltenia.topik.bean.ListenPlayBean
import com.soltenia.topik.bean.LoginBean
import com.soltenia.topik.bean.MyBookBean
import com.soltenia.topik.bean.NewsCountBean
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.bean.PlayDataBean
import com.soltenia.topik.bean.PlayExamBean
import com.soltenia.topik.bean.SignDataObject
import com.soltenia.topik.bean.SignDaysBean
import com.soltenia.topik.bean.SystemMsgBean
import com.soltenia.topik.bean.ToDayTaskBean
import com.soltenia.topik.bean.UserInfo
import com.soltenia.topik.bean.VIPStateBean
import com.soltenia.topik.bean.VersionBean
import com.soltenia.topik.bean.VipGoodsBean
import com.soltenia.topik.bean.WeChatPaySignBean
import com.soltenia.topik.bean.WordListBean
import com.soltenia.topik.bean.WordNewsErrorBean
import com.soltenia.topik.bean.WordPlanBean
import com.soltenia.topik.bean.WrongBooksBean

import kotlinx.coroutines.Deferred

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 完整api
 */

interface ApiService {
    /**
     * BASE_URL is read once, when the companion object is first initialized, so changing the
     * system property afterwards has no effect on it. Retrofit requires a base URL ending in a
     * slash and throws IllegalArgumentException otherwise, so a value given through the property
     * must keep the trailing slash the default has. Relative paths such as article/articleList are
     * appended after that slash. The leading slash in /study/allListen instead resolves from the
     * host root, which gives the same address only while BASE_URL carries no path segment.
     */
    companion object{
        //基础地址, or the server named by the system property topik.base_url
        val BASE_URL: String = System.getProperty("topik.base_url", "https://topik.soltenia.com.cn/")
    }




    /*******************************************考试信息模块**********************************************/
    //获取考试信息
    @Headers("Accept:application/json,text/plain,/")
    @POST("article/articleList")
    fun articleListAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<List<ExamDaysBean>>>

    //常见问题
    @Headers("Accept:application/json,text/plain,/")
    @POST("article/qa")
    fun qaqAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<List<FAQDataBean>>>

    //反馈意见
    @Headers("Accept:application/json,text/plain,/")
    @POST("article/addFeedback")
    fun addFeedbackAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<String>>




    /************************************考试模块***************************************************/
    //获取考试信息
    @Headers("Accept:application/json,text/plain,/")
    @POST("exam/my")
    fun examTimeAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<HomeExamDateBean>>

    //以天为周期的考试列表
    @Headers("Accept:application/json,text/plain,/")
    @POST("article/examDays")
    fun examDaysAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<List<ExamDaysBean>>>

    //获取考试列表文章
    @Headers("Accept:application/json,text/plain,/")
    @POST("article/article")
    fun articleContentAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<ArticleDataBean>>
/**********************************************************************************************/

    /**************************************新闻模块***************************************************/
    //新闻分类
    @Headers("Accept:application/json,text/plain,/")
    @POST("news/category")
    fun getNewsCategoryAsync() : Deferred<BaseResponse<String>>

    //获取新闻列表
    @Headers("Accept:application/json,text/plain,/")
    @POST("news/article_list")
    fun getArticleListAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<HotDataBean>>

    //轮播图
    @Headers("Accept:application/json,text/plain,/")
    @POST("article/banner")
    fun bannerAsync() : Deferred<BaseResponse<List<BannerBean>>>

    //新闻文章内容
    @Headers("Accept:application/json,text/plain,/")
    @POST("news/article_body")
    fun articleBodyAsync() : Deferred<BaseResponse<String>>


    /*******************************************阅读模块**********************************************/
    //阅读文章列表
    @Headers("Accept:application/json,text/plain,/")
    @POST("reading/article_list")
    fun readingListAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<HotDataBean>>


    /*********************************************钱包/流水***********************************************/
    //流水
    @Headers("Accept:application/json,text/plain,/")
    @POST("shopUser/cashLog")
    fun cashLogAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<List<CashLogBean>>>


/*********************************************首页-底部按钮***********************************************/
    //获取首页模块按钮信息
    @GET("index/home_btns")
    @Headers("Accept:application/json,text/plain,/")
    fun homeModelTitleAsync() : Deferred<BaseResponse<HomeModelBtn>>

    //获取横幅按钮信息
    @GET("article/bannerBtn")
    @Headers("Accept:application/json,text/plain,/")
    fun bannerBtnAsync() : Deferred<BaseResponse<HomeUrlBean>>




/*********************************************学习模块******************************************************/
    //语法
    @Headers("Accept:application/json,text/plain,/")
    @POST("study/allGrammar")
    fun allGrammarAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<WordListBean>>>

    //听力
    @Headers("Accept:application/json,text/plain,/")
    @POST("/study/allListen")
    fun allListenAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<WordListBean>>>

    //语法详情地址
    @Headers("Accept:application/json,text/plain,/")
    @POST("study/descUrlGrammar")
    fun urlGrammarAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //听力详情
    @Headers("Accept:application/json,text/plain,/")
    @POST("study/descListen")
    fun descListenAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<ListenPlayBean>>

    //单个获取试题
    @Headers("Accept:application/json,text/plain,/")
    @POST("exercise/getByAll")
    fun getByAllAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<ExamListBean>>>

    //首页获取试题
    @Headers("Accept:application/json,text/plain,/")
    @POST("exercise/getByAll")
    fun getHomeByAllAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<WrongBooksBean>>>

/*********************************************单词模块******************************************************/

    //单词列表
    @Headers("Accept:application/json,text/plain,/")
    @POST("word/wordList")
    fun wordListAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<PlayDataBean>>>

    //单词完成
    @Headers("Accept:application/json,text/plain,/")
    @POST("word/finish")
    fun wordFinishAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //单词任务列表
    @Headers("Accept:application/json,text/plain,/")
    @POST("word/task")
    fun wordTaskAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<ToDayTaskBean>>

    //单词规划
    @Headers("Accept:application/json,text/plain,/")
    @POST("word/plan")
    fun wordPlanAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<WordPlanBean>>

    //单词规划
    @Headers("Accept:application/json,text/plain,/")
    @POST("word/plan")
    fun wordPlanInfoAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<WordNewsErrorBean>>

    //错误单词
    @Headers("Accept:application/json,text/plain,/")
    @POST("word/errWord")
    fun errWordAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //重新计划
    @Headers("Accept:application/json,text/plain,/")
    @POST("word/cleanMember")
    fun cleanMemberAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>


/*******************************************购买与练习**********************************************/

    //购买听力
    @Headers("Accept:application/json,text/plain,/")
    @POST("study/buyListen")
    fun buyListenAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //购买语法
    @Headers("Accept:application/json,text/plain,/")
    @POST("study/buyGrammar")
    fun buyGrammarAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //公用练习单
    @Headers("Accept:application/json,text/plain,/")
    @POST("exercise/allExerciseBook")
    fun allExerciseBookAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<ComExerBean>>>

    //购买练习单
    @Headers("Accept:application/json,text/plain,/")
    @POST("exercise/buyExerciseBook")
    fun buyExerciseBookAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //练习标签
    @Headers("Accept:application/json,text/plain,/")
    @POST("exercise/getTag")
    fun exerciseTagAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<ComExerBean>>>

    //获得练习标签信息
    @Headers("Accept:application/json,text/plain,/")
    @POST("exercise/getTag")
    fun getExamTagAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<ExeTagBean>>>


    //获得考试列表及信息
    @Headers("Accept:application/json,text/plain,/")
    @POST("exam/all")
    fun examAllAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<PlayExamBean>>>

    //考试 - 考试页面
    @Headers("Accept:application/json,text/plain,/")
    @POST("exam/book")
    fun examBookAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //按练习单获取题目信息
    @Headers("Accept:application/json,text/plain,/")
    @POST("exercise/getByExerciseBook")
    fun getByExerciseBookAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<ExamListBean>>>

    //未读消息数
    @Headers("Accept:application/json,text/plain,/")
    @POST("notice/unreadCount")
    fun unreadCountAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<NewsCountBean>>

    //事件通知
    @Headers("Accept:application/json,text/plain,/")
    @POST("notice/eventList")
    fun eventListAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<SystemMsgBean>>>

    //系统通知
    @Headers("Accept:application/json,text/plain,/")
    @POST("notice/sysList")
    fun getSystemMsgAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<List<SystemMsgBean>>>

    //系统通知已读
    @Headers("Accept:application/json,text/plain,/")
    @POST("notice/readSys")
    fun readSysAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //事件通知已读
    @Headers("Accept:application/json,text/plain,/")
    @POST("notice/readEvent")
    fun readEventAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //删除系统通知
    @Headers("Accept:application/json,text/plain,/")
    @POST("notice/delSys")
    fun delSysAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //删除事件通知
    @Headers("Accept:application/json,text/plain,/")
    @POST("notice/delEvent")
    fun delEventAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>




    //练习报告
    @Headers("Accept:application/json,text/plain,/")
    @POST("exercise/report")
    fun reportAsync(@Body map: Map<String,String>) : Deferred<BaseResponse<String>>

    //华为检查
    @GET("index/huawei_check")
    fun checkHwAsync() : Deferred<BaseResponse<CheckHw>>



/*********************************************用户数据模块**********************************************/
    //获取VIP状态
    @GET("vip/status")
    @Headers("Accept:application/json,text/plain,/")
    fun vipStateAsync(@Query("api_access_token") token : String) : Deferred<BaseResponse<VIPStateBean>>

    //登录（极光验证）
    @Headers("Accept:application/json,text/plain,/")
    @POST("jPush/loginTokenVerify")
    fun loginTokenVerifyAsync(@Query("token") token : String) : Deferred<BaseResponse<LoginBean>>


    //上报信息
    @Headers("Accept:application/json,text/plain,/")
    @POST("shopUser/reportFrame")
    fun reportFrameAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<String>>

    //信息更新
    @Headers("Accept:application/json,text/plain,/")
    @POST("shopUser/updateInfo")
    fun upDataAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<String>>

    //签到天数
    @Headers("Accept:application/json,text/plain,/")
    @POST("signIn/days_count")
    fun signInDaysAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<SignDaysBean>>

    //签到
    @Headers("Accept:application/json,text/plain,/")
    @POST("signIn/sign")
    fun signInAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<SignDataObject>>

    //签到列表详情
    @Headers("Accept:application/json,text/plain,/")
    @POST("signIn/calc")
    fun signInCalcAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<List<String>>>

    //签到奖品
    @Headers("Accept:application/json,text/plain,/")
    @POST("signIn/prizes")
    fun signInPrizesAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<List<ClockPrizesBean>>>

    //注销账号
    @Headers("Accept:application/json,text/plain,/")
    @POST("shopUser/logOff")
    fun logOffAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<String>>

    //上传极光推送注册ID
    @Headers("Accept:application/json,text/plain,/")
    @POST("jPush/subRegistrationId")
    fun subRegistrationIdAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<String>>



    //全部书籍
    @Headers("Accept:application/json,text/plain,/")
    @POST("shop/allBooks")
    fun allBooksAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<List<WordListBean>>>


    //全部商品
    @Headers("Accept:application/json,text/plain,/")
    @POST("pay/allGoods")
    fun getAllGoodsAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<List<PaySizeBean>>>


/**********************************************商城模块*********************************************************/
    //查看我书籍列表
    @Headers("Accept:application/json,text/plain,/")
    @POST("shop/myBooks")
    fun myBooksAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<List<MyBookBean>>>

    //书籍使用
    @Headers("Accept:application/json,text/plain,/")
    @POST("shop/useBook")
    fun useBookAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<String>>

    //购买书籍
    @Headers("Accept:application/json,text/plain,/")
    @POST("shop/buyBook")
    fun buyBookAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<String>>

    //vip套餐
    @Headers("Accept:application/json,text/plain,/")
    @POST("vip/goods")
    fun vipGoodsAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<List<VipGoodsBean>>>

    //微信支付
    @Headers("Accept:application/json,text/plain,/")
    @POST("payWechat/newOrder")
    fun getPayOrderAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<WeChatPaySignBean>>

    //微信支付VIP
    @Headers("Accept:application/json,text/plain,/")
    @POST("vip/newOrder")
    fun vipOrderAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<WeChatPaySignBean>>

/**********************************************其他*********************************************************/

    //验证码获取
    @Headers("Accept:application/json,text/plain,/")
    @POST("auth/sendPhoneCode")
    fun sendPhoneCodeAsync(@Query("phone") phone:String) : Deferred<BaseResponse<String>>

    //验证码登录
    @Headers("Accept:application/json,text/plain,/")
    @POST("auth/loginByPhoneCode")
    fun loginByPhoneCodeAsync(@Query("phone") phone:String,
                              @Query("code") code:String) : Deferred<BaseResponse<LoginBean>>

    @Headers("Accept:application/json,text/plain,/")
    @POST("index/android_version")
    fun androidVersionAsync() : Deferred<BaseResponse<VersionBean>>

    /**
     * Loads the account details, decoded into UserInfo, from the fields passed in the map body.
     */
    @Headers("Accept:application/json,text/plain,/")
    @POST("shopUser/info")
    fun userInfoAsync(@Body map:Map<String,String>) : Deferred<BaseResponse<UserInfo>>


    //下载文件，url为全路径
    @Streaming
    @GET
    fun downloadFileAsync(@Url fileUrl: String): Deferred<ResponseBody>




}
