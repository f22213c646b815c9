package com.soltenia.topik.viewmodel

import androidx.lifecycle.viewModelScope
import com.soltenia.topik.base.BaseResponse
import kotlinx.coroutines.launch

/**
 * Grammar and listen lists both publish into wordLisrBean, so whichever request finishes last
 * decides what observers of that field see.
 */
fun WordViewModel.getGrammarList(map: MutableMap<String, String>) {
    viewModelScope.launch {

        val result = mResponse.getGrammarList(map)

        handleResponseResult(result, success = { wordLisrBean.value = result.data }, error = {
            errorInfo.value = result.err
        })
    }
}

fun WordViewModel.getListenList(map: MutableMap<String, String>) {
    viewModelScope.launch {
        val result = mResponse.getListenList(map)

        handleResponseResult(result, success = { wordLisrBean.value = result.data }, error = {
            errorInfo.value = result.err
        })
    }
}

/**
 * Takes a response that was already fetched instead of calling mResponse, so this coroutine only
 * routes it to payDataBean.
 */
fun WordViewModel.getPayListData(repository: BaseResponse<List<WordPayBean>>) {
    viewModelScope.launch {
        // Failures are ignored here.
        handleResponseResult(repository, success = { payDataBean.value = repository.data }, error = {})
    }
}

fun WordViewModel.buyListen(map: MutableMap<String, String>) {
    viewModelScope.launch {
        // Observers of buySuccess have to read the code itself, because success and failure both
        // set it.
        val result = mResponse.buyListen(map)

        // The result code is published on both success and failure.
        handleResponseResult(result, success = { buySuccess.value = result.res }, error = {
            buySuccess.value = result.res
        })
    }
}
