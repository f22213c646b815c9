/*
 * Supplies the shared ApiService built against ApiService.BASE_URL and customizes the OkHttp
 * builder it uses. Responses are cached on disk under the app cache directory, and cookies persist
 * across launches. An interceptor forces cache-only reads whenever NetWorkUtil reports no network.
 */
package com.soltenia.topik.api

import com.soltenia.topik.app.AppContext
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.cynonex.mengyuan.utils.NetWorkUtil

import java.io.File

import okhttp3.Cache
import okhttp3.CacheControl
import okhttp3.OkHttpClient


object ApiRetrofitClient : BaseRetrofitClient() {
    /**
     * Created lazily on first use. SetCookieCache keeps cookies in memory, while
     * SharedPrefsCookiePersistor stores them in SharedPreferences so a session survives restarts.
     */
    private val cookieJar by lazy { PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(AppContext)) }


    /** 服务类 */
    val service : ApiService by lazy { getService(ApiService::class.java, ApiService.BASE_URL) }

    /**处理OkHttp请求Client构造者，缓存、Cookie和拦截器设置*/
    override fun handleBuilder(builder: OkHttpClient.Builder) {
        builder
            .let {
                //设置缓存配置 缓存最大10M
                val cacheFile = File(AppContext.cacheDir, "responses")
                // 10 * 1024 * 1024 = 10,485,760 bytes; the L suffix makes it the Long that Cache
                // expects.
                val cacheSize = 10 * 1024 * 1024L
                val mCache = Cache(cacheFile, cacheSize)
                it.cache(mCache)
                it.cookieJar(cookieJar)
                it.addInterceptor { chain ->

                    var request =chain.request()

                    //没有网络的时候直接从缓存获取
                    if (!NetWorkUtil.isNetworkAvailable(AppContext)){
                        // FORCE_CACHE lets OkHttp answer only from the disk cache; with no stored
                        // entry it yields a 504 response instead of using the network.
                        request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build()
                    }

                    val response=chain.proceed(request)

                    //构建的新响应不会被返回，原响应保持不变
                    if (!NetWorkUtil.isNetworkAvailable(AppContext)) {
                        // 60 * 60 = 3600 seconds, one hour.
                        val maxTime = 60 * 60
                        response.newBuilder()
                            .removeHeader("Pragma")//清除头信息
                            .header("Cache-Control", "public, max-age=$maxTime")
                            .build()
                    } else {
                        // 60 * 60 * 24 * 28 = 2,419,200 seconds, 28 days.
                        val maxStale = 60 * 60 * 24 * 28
                        response.newBuilder()
                            .removeHeader("Pragma")//清除头信息
                            .header("Cache-Control", "public, only-if-cached, max-stale=$maxStale")
                            .build()
                    }
                    return@addInterceptor response
                }

            }
    }

}
