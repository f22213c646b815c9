/*
 * Sends phone codes, logs in by phone code and verifies tokens through a LoginRepository, each
 * inside launchOnUI, and publishes results to LiveData that a view observes. Both login paths
 * write the same two fields.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.LoginBean
import com.soltenia.topik.bean.ToDayBean
import com.soltenia.topik.repository.LoginRepository

class LoginViewModel : BaseViewModel() {

    /**
     * Built on first use, so no repository exists until a request is made.
     */
    private val mRepository: LoginRepository by lazy {
        LoginRepository()
    }

    val mLoginBean = MutableLiveData<LoginBean>()
    val mLoginErrorMsg = MutableLiveData<String>()

    val mRegistErrorMsg = MutableLiveData<String>()

    val mTodayList = MutableLiveData<List<ToDayBean>>()
    val mTodayError = MutableLiveData<String>()

    /**
     * Shares its name with the method below; Kotlin allows a property and a function to share a
     * name.
     */
    val sendPhoneCode = MutableLiveData<Int>()

    fun sendPhoneCode(phone: String) {
        launchOnUI {
            val response = mRepository.sendPhoneCode(phone)
            // Both branches store response.res, so observers get the code on success and on error
            // alike.
            handleResponseResult(response, success = {
                sendPhoneCode.value = response.res
            }, error = {
                sendPhoneCode.value = response.res
            })
        }
    }

    fun loginByPhone(phone: String, code: String) {
        launchOnUI {
            val response = mRepository.loginByPhoneCode(phone, code)
            // Success publishes response.data; failure publishes response.err instead.
            handleResponseResult(response, success = {
                mLoginBean.value = response.data
            }, error = {
                mLoginErrorMsg.value = response.err
            })
        }
    }

    fun loginTokenVerify(token: String) {
        launchOnUI {
            // Writes the same fields as loginByPhone, so one observer can serve both login routes.
            val response = mRepository.loginTokenVerify(token)
            handleResponseResult(response, success = {
                mLoginBean.value = response.data
            }, error = {
                mLoginErrorMsg.value = response.err
            })
        }
    }

    fun getToday() {
        launchOnUI {
            // No request is made; mTodayList and mTodayError stay unchanged.
        }
    }

}
