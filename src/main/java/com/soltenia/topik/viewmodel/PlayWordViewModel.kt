/*
 * Loads word-practice lists for the UI. Each method starts a coroutine with launchOnUI and calls
 * the lazily built repository. handleResponseResult then sends the response to either a success or
 * an error callback. Both loaders post to the same wordList, and failures post the response's err
 * text to wordError.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.PlayDataBean
import com.soltenia.topik.repository.PlayWordRepository

class PlayWordViewModel : BaseViewModel() {
    private val mResponse by lazy { PlayWordRepository() }//用到的时候才初始化


    val wordList = MutableLiveData<List<PlayDataBean>>()
    val wordError = MutableLiveData<String>()



    fun wordList(map: @JvmSuppressWildcards Map<String, String>) {

        launchOnUI {
            val playListResponse = mResponse.wordList(map)

            handleResponseResult(playListResponse,
                success = {
                    wordList.value = playListResponse.data
                },
                error = {
                    wordError.value = playListResponse.err
                })
        }
    }
    /**
     * Fetches through wordPlan instead and shows only the first group's inner list, replacing
     * whatever wordList held.
     */
    fun wordListError(map: @JvmSuppressWildcards Map<String, String>) {

        launchOnUI {
            val playListResponse = mResponse.wordPlan(map)

            //将错误数据展示
            handleResponseResult(playListResponse,
                success = {
                    // No wrong words yet gives no group, and so an empty list.
                    wordList.value = playListResponse.data!!.list.firstOrNull()?.list ?: emptyList()
                },
                error = {
                    wordError.value = playListResponse.err
                })
        }
    }

    /**
     * Sends the finish request; no LiveData is updated with its response.
     */
    fun wordFinish(map: @JvmSuppressWildcards Map<String, String>) {

        launchOnUI {
            val playListResponse = mResponse.wordFinish(map)
        }
    }



}
