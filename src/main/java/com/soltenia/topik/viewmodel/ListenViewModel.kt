/*
 * Requests listen data through a lazily created repository inside launchOnUI, posting success data
 * to listenBean and failure err text to errorBean.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.ListenPlayBean
import com.soltenia.topik.repository.ListenRepository

class ListenViewModel : BaseViewModel() {
    private val repository: ListenRepository by lazy { ListenRepository() }

    val listenBean: MutableLiveData<ListenPlayBean> = MutableLiveData()
    /**
     * Keeps the last failure's text, since a later successful request does not clear it.
     */
    val errorBean: MutableLiveData<String> = MutableLiveData()

    fun getListenList(map: Map<String, String>) {

        launchOnUI {
            var result = repository.descListen(map)
            handleResponseResult(result, success = {

                listenBean.value = result.data

            }, error = {
                errorBean.value = result.err
            })
        }
    }

}
