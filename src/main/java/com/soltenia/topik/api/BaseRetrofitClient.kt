/*
 * Builds Retrofit service proxies on top of a newly configured OkHttp client. getService asks
 * getClient for a client on every call. getClient adds a fixed-header interceptor and a
 * basic-level logging interceptor, then sets a connect timeout. It then hands the builder to the
 * subclass's handleBuilder before building the client. Responses are parsed with Gson, and calls
 * can be adapted to coroutine types.
 */
package com.soltenia.topik.api

import android.os.Build
import com.soltenia.topik.ext.logDebug
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

abstract class BaseRetrofitClient {
   companion object {
        private const val TIME_OUT = 5
    }
    private fun getClient(): OkHttpClient {
        val clientBuilder = OkHttpClient.Builder()
        val loggingInterceptor = HttpLoggingInterceptor { message -> logDebug(this, "OkHttp====Message:$message") }
       loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC)
       // Application interceptors run in the order they are added, so the logger sees each request
       // after these headers have been added.
       clientBuilder.addInterceptor(BaseHeaderInterceptor())
       //添加日志拦截器
       clientBuilder.addInterceptor(loggingInterceptor).connectTimeout(TIME_OUT.toLong(), TimeUnit.SECONDS)
        // This runs after the defaults are set, so any change a subclass makes to the builder
        // overrides them.
        handleBuilder(clientBuilder)
        return clientBuilder.build()
    }
    /**
     * Each call builds a new client and a new Retrofit instance. Retrofit's builder rejects a
     * baseUrl whose path does not end in a slash.
     */
    fun <S> getService(serviceClass: Class<S>, baseUrl: String): S {
        val retrofit = Retrofit.Builder()
            .client(getClient())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .baseUrl(baseUrl)
            .build()
        return retrofit.create(serviceClass)
    }
    class BaseHeaderInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val builder = request.newBuilder()
            builder.addHeader("v-sys", "android")
                .addHeader("v-sys-no", Build.BRAND+","+ Build.MODEL+","+ Build.VERSION.RELEASE)
                .addHeader("v-app", "1.1.8")
           //这里可以统一添加Header
            val newRequest = builder.build()
            return chain.proceed(newRequest)
        }
    }
    //基类实现需要自定义的抽象方法
    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)
}
