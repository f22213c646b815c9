/*
 * Loads article content through a lazily created repository inside launchOnUI coroutines and
 * publishes successful results to dataBean for observers.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.ArticleDataBean
import com.soltenia.topik.repository.FunctionRepository

class FunctionViewModel : BaseViewModel() {
    private val functionRepository: FunctionRepository by lazy { FunctionRepository() }
    val dataBean: MutableLiveData<ArticleDataBean> = MutableLiveData()

    fun getFunction(map: Map<String, String>) {
        launchOnUI {
            val result = functionRepository.getFunctionList(map)
        }
    }


    fun getFunctionContent(map: Map<String, String>) {
        launchOnUI {
            var result = functionRepository.getFunctionContent(map)
            // Only the success branch writes dataBean, so observers keep the previous value when a
            // content request fails.
            handleResponseResult(result, success = {
                dataBean.value = result.data
            }, error = {})
        }
    }


}
