package com.soltenia.topik.base

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * ViewModel base: work runs in viewModelScope on the main thread, so callbacks may set LiveData
 * values directly.
 */
open class BaseViewModel : ViewModel(), LifecycleObserver {

    fun launchOnUI(block: suspend CoroutineScope.() -> Unit) = viewModelScope.launch { block() }

    /**
     * res 1 is success; anything else (-1 means the login expired) goes to error.
     */
    suspend fun handleResponseResult(response: BaseResponse<Any>, success: suspend CoroutineScope.() -> Unit,
                                     error: suspend CoroutineScope.() -> Unit) {
        coroutineScope {
            if (response.res == 1) success() else error()
        }
    }
}
