/*
 * Fetches a reading list from a lazily built ReadingRepository inside launchOnUI and hands the
 * response to handleResponseResult with two callbacks: one publishes the items to hotNewsBean, the
 * other publishes the res code to res.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.HotNewsBean
import com.soltenia.topik.repository.ReadingRepository

class ReadingViewModel : BaseViewModel() {
    private val repository by lazy { ReadingRepository() }
    val hotNewsBean = MutableLiveData<List<HotNewsBean>>()
    val res = MutableLiveData<Int>()
    fun readingList(map: MutableMap<String, String>) {
        launchOnUI {
            val response = repository.readingList(map)
            handleResponseResult(response, {
                // A null data payload posts null to observers, not an empty list.
                hotNewsBean.value = response.data?.items
            },{
                res.value = response.res
            })
        }
    }
}
