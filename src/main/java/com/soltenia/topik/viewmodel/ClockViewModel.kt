/*
 * Runs four sign-in requests and exposes their results as LiveData. Each public method starts a
 * coroutine with launchOnUI, calls the matching ClockRepository method with the caller's map
 * unchanged, and on success stores resp.data in one LiveData. The failure callbacks are empty, so
 * on error the LiveData keeps its previous value and observers are not notified.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.ClockPrizesBean
import com.soltenia.topik.bean.SignDataObject
import com.soltenia.topik.bean.SignDaysBean
import com.soltenia.topik.repository.ClockRepository

class ClockViewModel :BaseViewModel() {

    /**
     * The repository is created on the first request, not when the view model is built.
     */
    private val repository: ClockRepository by lazy {
        ClockRepository()
    }
    /**
     * Each LiveData here is set by exactly one method: signDaysBean by signDays, signDataObject by
     * sign, mList by signCalc and clockPrizesBean by signInPrizes.
     */
    val signDaysBean = MutableLiveData<SignDaysBean>()
    val signDataObject = MutableLiveData<SignDataObject>()
    val mList  = MutableLiveData<List<String>>()
    val clockPrizesBean = MutableLiveData<List<ClockPrizesBean>>()

    fun sign(map: MutableMap<String, String>) {
        launchOnUI {
            val resp = repository.sign(map)
            handleResponseResult(resp,
                {
                    signDataObject.value = resp.data
                },
                {}
            )
        }
    }

    fun signDays(map: MutableMap<String, String>) {
        launchOnUI {
            val resp = repository.signInDays(map)
            handleResponseResult(resp,
                {
                    signDaysBean.value = resp.data
                },
                {}
            )
        }
    }


    fun signCalc(map: MutableMap<String, String>) {
        launchOnUI {
            val resp = repository.signCalc(map)
            handleResponseResult(resp,
                {
                    mList.value = resp.data
                },
                {}
            )
        }
    }

    fun signInPrizes(map: MutableMap<String, String>) {
        launchOnUI {
            val resp = repository.signInPrizes(map)
            handleResponseResult(resp,
                {
                    // Replaces the whole prize list each time rather than adding to it.
                    clockPrizesBean.value = resp.data
                },
                {}
            )
        }
    }
}
