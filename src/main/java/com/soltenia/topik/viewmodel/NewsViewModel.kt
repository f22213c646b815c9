/*
 * Sends message requests through NewsRepository inside launchOnUI and publishes the results to
 * observers through MutableLiveData fields. getNewsCount and readSys pass their response to
 * handleResponseResult, while readEvent only sends its request.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.NewsCountBean
import com.soltenia.topik.bean.SystemMsgBean
import com.soltenia.topik.repository.NewsRepository

class NewsViewModel : BaseViewModel() {
    /**
     * Built by lazy, so the repository is only created when the first request runs.
     */
    private val newsRepository: NewsRepository by lazy { NewsRepository() }
    val newError = MutableLiveData<Int>()

    val systemMsgBean = MutableLiveData<List<SystemMsgBean>>()

    /**
     * readSys writes the response's res code here from both callbacks, so observers must check the
     * value itself rather than treat any update as success.
     */
    val readSuccess = MutableLiveData<Int>()
    val newsCountBean = MutableLiveData<NewsCountBean>()

    /**
     *
     * 消息数量
     *
     */
    fun getNewsCount(map:Map<String,String>){
        launchOnUI{
            val searchResponse = newsRepository.getNewsCount(map)
            handleResponseResult(searchResponse,{
                newsCountBean.value = searchResponse.data
            },{
                // The count is not published on this path, and only the res code reaches newError.
                newError.value = searchResponse.res
            })
        }
    }
   /*
    * 消息阅读
     */
   fun readEvent(map:Map<String,String>){
      launchOnUI{
          // The response is not evaluated
          val searchResponse = newsRepository.readEvent(map)
      }
   }
   /*
    * 消息阅读
    */
   fun readSys(map:Map<String,String>){
       launchOnUI{
           val searchResponse = newsRepository.readSys(map)
           handleResponseResult(searchResponse,{
               readSuccess.value = searchResponse.res
           },{
               readSuccess.value = searchResponse.res
           })
       }
   }
}
