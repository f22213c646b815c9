/*
 * Loads exam tags from TabWordRepository with the given query map and publishes the list through
 * tagBean.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.ExeTagBean
import com.soltenia.topik.repository.TabWordRepository

class TabWordViewModel:BaseViewModel() {

    /**
     * Built lazily, on first use by getExamTag.
     */
    internal val tabRepository by lazy {
        TabWordRepository()
    }

    val tagBean = MutableLiveData<List<ExeTagBean>>()

    fun getExamTag(map : Map<String,String>) {
        launchOnUI {
            val response = tabRepository.getExamTag(map)
            // Only the first lambda writes tagBean; the second is empty, so tagBean keeps its last
            // value when it runs.
            handleResponseResult(
                response,
                {
                    //请求成功
                    tagBean.value = response.data
                },
                {
                    //失败时不做额外处理
                }
            )
        }

    }





}
