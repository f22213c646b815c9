/*
 * Loads the day's word task and a homework check from a lazily built ReadyStudyRepository, each in
 * launchOnUI, and passes each response to handleResponseResult with two callbacks; the first
 * callback publishes data into a LiveData field, and wordTask's second posts the res code.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.CheckHw
import com.soltenia.topik.bean.ToDayTaskBean
import com.soltenia.topik.repository.ReadyStudyRepository

class ReadyStudyViewModel : BaseViewModel() {
    private val readyStudyRepository by lazy { ReadyStudyRepository() }
    val studyTask = MutableLiveData<ToDayTaskBean>()
    val res = MutableLiveData<Int>()
    val checkHw = MutableLiveData<CheckHw>()

    fun wordTask(map:MutableMap<String,String>){
        launchOnUI {
            val response = readyStudyRepository.wordTask(map)
            handleResponseResult(response, {
                studyTask.value = response.data
            },{
                res.value = response.res
            })
        }
    }

    fun checkHw(){
        launchOnUI {
            val response = readyStudyRepository.checkHw()
            handleResponseResult(response, {
                // The property and the enclosing method are both named checkHw; here checkHw.value
                // resolves to the LiveData property.
                checkHw.value = response.data
            },{

            })
        }
    }
}
