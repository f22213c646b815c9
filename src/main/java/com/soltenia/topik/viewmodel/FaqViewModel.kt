/*
 * Fetches FAQ entries and wrong-book entries through a lazily created FaqRepository inside
 * launchOnUI. Each response is handed to handleResponseResult with two lambdas: one posts its data
 * to a list LiveData, and the other posts its err text.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.FAQDataBean
import com.soltenia.topik.bean.WrongBooksBean
import com.soltenia.topik.repository.FaqRepository

class FaqViewModel : BaseViewModel() {
    internal val faqRepository by lazy { FaqRepository() }
    val mList = MutableLiveData<List<FAQDataBean>>()
    val wrongList = MutableLiveData<List<WrongBooksBean>>()
    /**
     * Shared by both requests, so an observer cannot tell which call produced a given message.
     */
    val error = MutableLiveData<String>()
    fun getFaqData(map: Map<String, String>) {
        launchOnUI {
            val response = faqRepository.getListData(map)
            handleResponseResult(response,
                { mList.value = response.data }, { error.value = response.err })
        }
    }

    fun getByAll(map: Map<String, String>) {
        launchOnUI {
            val response = faqRepository.getByAll(map)
            handleResponseResult(response,
                { wrongList.value = response.data }, { error.value = response.err })
        }
    }
}
