/*
 * Submits a feedback map through a lazily created FeedBackRepository and publishes the response's
 * res code to feedBackResult.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.repository.FeedBackRepository

class FeedBackViewModel : BaseViewModel() {
    internal val feedBackRepository by lazy { FeedBackRepository() }
    val feedBackResult = MutableLiveData<Int>()

    fun addFeedBack(map: Map<String, String>) {
        launchOnUI {
            val response = feedBackRepository.addFeedback(map)
            // Both lambdas set the same res value, so observers receive it whichever branch
            // handleResponseResult takes.
            handleResponseResult(response,
                { feedBackResult.value = response.res },
                { feedBackResult.value = response.res })
        }
    }
}
