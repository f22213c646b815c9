/*
 * Runs each request through MainRepository inside a launchOnUI coroutine and publishes the outcome
 * to the LiveData fields below for observers to read. Most calls pass the result to
 * handleResponseResult with two callbacks. The first callback writes result.data, or result.res
 * for the exam book, into a LiveData field. Only getUserInfo fills its second callback. upData,
 * subRegistrationId and reportFrame keep no result, so callers get no feedback from them.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.api.ApiRetrofitClient
import com.soltenia.topik.app.TopikAndroid
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.NewsCountBean
import com.soltenia.topik.bean.PlayExamBean
import com.soltenia.topik.bean.UserInfo
import com.soltenia.topik.bean.VIPStateBean
import com.soltenia.topik.bean.VersionBean
import com.soltenia.topik.repository.MainRepository

class MainViewModel: BaseViewModel() {

    /**
     * Built on first use, then shared by every request this view model makes.
     */
    private val mainRepository by lazy { MainRepository() }

    val userInfo = MutableLiveData<UserInfo>()
    /**
     * Written only by getUserInfo's second callback, and it carries the response's res code rather
     * than any data.
     */
    val errorRes = MutableLiveData<Int>()
    val versionBean = MutableLiveData<VersionBean>()
    val logOff = MutableLiveData<String>()
    /**
     * Receives the response's res code, not its data, because the exam book call is watched only
     * for its result code.
     */
    val bookRes = MutableLiveData<Int>()
    val examListBean = MutableLiveData<List<PlayExamBean>>()
    val vipState = MutableLiveData<VIPStateBean>()
    val newsCountBean = MutableLiveData<NewsCountBean>()

    fun getUserInfo(map: Map<String, String>) {
        launchOnUI {
            val result = mainRepository.userInfo(map)
            handleResponseResult(result,{
                userInfo.value = result.data
            },{
                errorRes.value = result.res
            })
        }
    }

    /**
     * The result is assigned but never read or published, so observers learn nothing from this
     * call.
     */
    fun upData(map: Map<String, String>) {
        launchOnUI {
            val result = mainRepository.upData(map)
        }
    }

    fun subRegistrationId(map: Map<String, String>) {
        launchOnUI {
            val result = mainRepository.subRegistrationId(map)
        }
    }

    fun logOff(map: Map<String, String>) {
        launchOnUI {
            val result = mainRepository.logOff(map)
            handleResponseResult(result,{
                logOff.value = result.data
            },{

            })
        }
    }

    fun androidVersion() {
        launchOnUI {
            val result = mainRepository.androidVersion()
            handleResponseResult(result,{
                versionBean.value = result.data
            },{

            })

        }
    }

    fun getExamAll() {
        launchOnUI {
            val map = mutableMapOf<String, String>()
            // The token is read at each call, so a token changed in TopikAndroid applies to the
            // next request.
            map["api_access_token"] = TopikAndroid.token
            val result = mainRepository.examAll(map)
            handleResponseResult(result,{
                examListBean.value = result.data
            },{

            })
        }
    }

    fun getExamBook(id: String) {
        launchOnUI {
            val map = mutableMapOf<String, String>()
            map["api_access_token"] = TopikAndroid.token
            // The id is sent as given, with no check for an empty or malformed value.
            map["id"] = id
            val result = mainRepository.examBook(map)
            handleResponseResult(result,{
                bookRes.value = result.res
            },{

            })
        }
    }

    fun reportFrame(info: String) {
        launchOnUI {
            val map = mutableMapOf<String, String>()
            map["api_access_token"] = TopikAndroid.token
            // The text is sent unchanged under the txt key, alongside the current token.
            map["txt"] = info
            val result = mainRepository.reportFrame(map)
        }
    }

    fun getNewsCount(map: Map<String, String>) {
        launchOnUI {
            val result = mainRepository.getNewsCount(map)
            handleResponseResult(result,{
                newsCountBean.value = result.data
            },{

            })
        }
    }

    fun getVipState(token: String) {
        launchOnUI {
            val result = mainRepository.getVipState(token)
            handleResponseResult(result,{
                vipState.value = result.data
            },{

            })
        }
    }

    /**
     * Suspends until the download response arrives; await returns only when the request has
     * finished or failed. The stream is closed again, which releases the connection.
     */
    suspend fun downFile(downLink: String) {
        // The body's bytes are never read here.
        ApiRetrofitClient.service.downloadFileAsync(downLink).await().byteStream().close()
    }
}
