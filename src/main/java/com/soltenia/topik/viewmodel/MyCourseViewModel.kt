/*
 * Fetches a list of MyBookBean from MyCourseRepository with the caller's string parameters, inside
 * launchOnUI, and publishes result.data to the myBooks LiveData for observers.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.MyBookBean
import com.soltenia.topik.repository.MyCourseRepository

class MyCourseViewModel: BaseViewModel() {
    private val courseRepository by lazy { MyCourseRepository() }
    val myBooks = MutableLiveData<List<MyBookBean>>()

    fun myBooks(map: Map<String, String>) {
        launchOnUI {
            val result = courseRepository.myBooks(map)
            handleResponseResult(result, {
                // LiveData's setValue must run on the main thread, so this block has to execute
                // there.
                myBooks.value = result.data
            }, {
            })
        }
    }
}
