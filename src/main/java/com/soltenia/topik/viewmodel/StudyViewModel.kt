/*
 * Runs two StudyRepository requests inside launchOnUI and passes each response to
 * handleResponseResult, publishing outcomes through LiveData for observers. For cleanBooks, the
 * only sign of success or failure is whether res receives a new value.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.MyBookBean
import com.soltenia.topik.repository.StudyRepository

/**
 * @ClassName StudyViewModel
 */
class StudyViewModel : BaseViewModel() {

    internal val studyRepository by lazy { StudyRepository() }
    /**
     * Holds the book list of a successful myBooks call.
     */
    val myBookList = MutableLiveData<List<MyBookBean>>()
    /**
     * Receives the response res code when myBooks fails.
     */
    val myBooksErrorRes = MutableLiveData<Int>()

    /**
     * Written only by cleanBooks on success, with response.res; an error leaves the previous
     * value, so observers see no update.
     */
    val res = MutableLiveData<Int>()

    fun myBooks(map: Map<String, String>) = launchOnUI {
        val response = studyRepository.myBooks(map)
        handleResponseResult(
            response,
            success = {
                myBookList.value = response.data
            },
            error = {
                myBooksErrorRes.value = response.res
            }
        )
    }

    fun cleanBooks(map: Map<String, String>) = launchOnUI {
        val response = studyRepository.cleanMember(map)
        handleResponseResult(
            response,
            success = {
                res.value = response.res
            },
            error = {

            },
        )
    }
}
