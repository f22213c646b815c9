/*
 * Fetches system and event push message lists, deletes entries and marks them read, publishing
 * outcomes through LiveData. Each public method starts a coroutine with launchOnUI, calls the
 * repository with the caller's parameter map, and hands the response to handleResponseResult with
 * success and error blocks. The system and event lists share systemMsgBean, so whichever request
 * completes last decides what observers see.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.SystemMsgBean
import com.soltenia.topik.repository.PushListRepository

class PushListViewModel : BaseViewModel() {

    /**
     * Built on first use through lazy.
     */
    private val pushListRepository by lazy {
        PushListRepository()
    }

    val systemMsgBean: MutableLiveData<List<SystemMsgBean>> = MutableLiveData()

    val readSuccess: MutableLiveData<Int> = MutableLiveData()
    /**
     * Both delSys and delEvent post the response's res here, so observers cannot tell which delete
     * produced the value.
     */
    val delSuccess: MutableLiveData<Int> = MutableLiveData()

    fun getSystemList(map: MutableMap<String, String>) {
        launchOnUI {
            val response = pushListRepository.getSystemPushList(map)
            // The error block is empty, so a failed fetch leaves the previously posted list
            // unchanged.
            handleResponseResult(response, success = {
                systemMsgBean.value = response.data
            }, error = {
            })
        }
    }

    fun delSys(map: MutableMap<String, String>){
        launchOnUI {
            val response = pushListRepository.delSys(map)
            handleResponseResult(response, success = {
                delSuccess.value = response.res
            }, error = {
            })
        }
    }

    fun delEvent(map: MutableMap<String, String>){
        launchOnUI {
            val response = pushListRepository.delEvent(map)
            handleResponseResult(response, success = {
                delSuccess.value = response.res
            }, error = {
            })
        }
    }

    fun eventList(map: MutableMap<String, String>) {
        launchOnUI {
            val response = pushListRepository.eventList(map)
            handleResponseResult(response, success = {
                systemMsgBean.value = response.data
            }, error = {
            })
        }
    }

    fun readEvent(map: MutableMap<String, String>){
        launchOnUI {
            val response = pushListRepository.readEvent(map)
            // res is posted in both branches, so observers get a value even on failure and must
            // check it.
            handleResponseResult(response,success = {
                readSuccess.value = response.res
            },error = {
                readSuccess.value = response.res
            })
        }
    }

    fun readSys(map: MutableMap<String, String>){
        launchOnUI {
            val response = pushListRepository.readSys(map)
            handleResponseResult(response,success = {
                readSuccess.value = response.res
            },error = {
                readSuccess.value = response.res
            })
        }
    }
}
