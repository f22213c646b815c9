/*
 * Requests a WordPlanBean from NewWordRepository with the caller's parameters, then
 * handleResponseResult routes the outcome: one branch publishes result.data to wordBean, the other
 * result.err to errorBean.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.WordPlanBean
import com.soltenia.topik.repository.NewWordRepository

class NewWordViewModel: BaseViewModel() {
    private val mRepository by lazy { NewWordRepository() }

    val wordBean = MutableLiveData<WordPlanBean>()
    val errorBean = MutableLiveData<String>()

    fun getPlan(map: Map<String, String>) {
        launchOnUI {
            val result = mRepository.wordPlan(map)
            handleResponseResult(result, {
                wordBean.value = result.data
            }, {
                // In this branch wordBean is left untouched and keeps any earlier value.
                errorBean.value = result.err
            })
        }
    }
}
