/*
 * Loads study-bean data for the UI. Each public method starts a coroutine through launchOnUI,
 * sends the caller's parameter map to one StudyBeanRepository request, and hands the result to
 * handleResponseResult with a success lambda and a failure lambda. On success, result.data is
 * published to the matching LiveData for observers. Only the cash-log request reports failures,
 * through cashLogErr.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.CashLogBean
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.bean.UserInfo
import com.soltenia.topik.bean.WeChatPaySignBean
import com.soltenia.topik.repository.StudyBeanRepository

class StudyBeanViewModel : BaseViewModel() {

    /**
     * Created on first use, so the repository is built only when the first request runs.
     */
    private val studyBeanRepository: StudyBeanRepository by lazy { StudyBeanRepository() }

    val cashLogBean = MutableLiveData<List<CashLogBean>>()
    val cashLogErr = MutableLiveData<String>()
    val userInfo = MutableLiveData<UserInfo>()

    /**
     * 学习豆礼包列表
     */
    val payDataBean = MutableLiveData<List<PaySizeBean>>()

    /**
     * 学习豆礼包订单查询
     */
    val payOrderInfo = MutableLiveData<WeChatPaySignBean>()

    fun getPayListData(map: Map<String, String>) {
        launchOnUI {
            val result = studyBeanRepository.getPaySize(map)
            // The failure lambda is empty, so on error payDataBean keeps its previous list.
            handleResponseResult(result, {
                payDataBean.value = result.data
            }, {
            })
        }
    }

    fun getPayOrderInfo(map: Map<String, String>) {
        launchOnUI {
            val result = studyBeanRepository.getPayOrderInfo(map)
            handleResponseResult(result, {
                payOrderInfo.value = result.data
            }, {
            })
        }
    }

    fun cahsLog(map: Map<String, String>) {
        launchOnUI {
            val result = studyBeanRepository.cashLog(map)
            handleResponseResult(result, {
                cashLogBean.value = result.data
            }, {
                // Observers of cashLogErr get the error text, while cashLogBean keeps its previous
                // list.
                cashLogErr.value = result.err
            })
        }
    }


    fun getDataInfo(map: Map<String, String>) {
        launchOnUI {
            val result = studyBeanRepository.userInfo(map)
            handleResponseResult(result, {
                userInfo.value = result.data
            }, {
            })
        }
    }

}
