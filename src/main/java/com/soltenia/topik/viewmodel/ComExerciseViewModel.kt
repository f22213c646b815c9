/*
 * Exposes the results of exercise, exam-list, payment and user-info requests as LiveData for
 * observers. Each public method takes a string map of request parameters, starts a coroutine
 * through launchOnUI, awaits the matching ComExerciseRepository call and passes the response to
 * handleResponseResult with two blocks. Those blocks write the response's data into one LiveData
 * and its res or err into another. Several methods share the same LiveData, so observers see
 * whichever request finished last.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.ComExerBean
import com.soltenia.topik.bean.ExamListBean
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.bean.UserInfo
import com.soltenia.topik.bean.WeChatPaySignBean
import com.soltenia.topik.repository.ComExerciseRepository

class ComExerciseViewModel : BaseViewModel() {

    /**
     * The repository is built on the first request, so creating the view model alone does not
     * construct it.
     */
    private val repository : ComExerciseRepository by lazy {
        ComExerciseRepository()
    }

    /**
     * Shared by getTag and allExerciseBook, so a later response from either one replaces the list.
     */
    val exerBean = MutableLiveData<List<ComExerBean>>()

    /**
     * Shared by getByAll and getByExerciseBook.
     */
    val examListBean = MutableLiveData<List<ExamListBean>>()

    /**
     * Holds a res code written by getTag, getByExerciseBook and buyExerciseBook. In
     * buyExerciseBook it comes from the first block rather than the second.
     */
    val resData = MutableLiveData<Int>()

    val resString = MutableLiveData<String>()

    val payDataBean = MutableLiveData<List<PaySizeBean>>()

    val payOrderInfo = MutableLiveData<WeChatPaySignBean>()

    val userInfo = MutableLiveData<UserInfo>()

    val errorRes = MutableLiveData<Int>()


    fun getByAllWrong(map: Map<String, String>){
        launchOnUI {
            repository.getByAllWrong(map)
        }
    }

    fun getTag(map: Map<String, String>){
        launchOnUI {
            var data = repository.getTag(map)
            handleResponseResult(data,{
                exerBean.value = data.data
            },{
                resData.value = data.res
            })
        }
    }

    fun getByAll(map: Map<String, String>){
        launchOnUI {
            var data = repository.getByAll(map)
            handleResponseResult(data,{
                examListBean.value = data.data
            },{
            })
        }
    }

    fun getByExerciseBook(map: Map<String, String>){
        launchOnUI {
            var data = repository.getByExerciseBook(map)
            handleResponseResult(data,{
                examListBean.value = data.data
            },{
                resData.value = data.res
            })
        }
    }

    fun report(map: Map<String, String>){
        launchOnUI {
            var data = repository.report(map)
        }
    }

    fun allExerciseBook(map: Map<String, String>){
        launchOnUI {
            var data = repository.allExerciseBook(map)
            handleResponseResult(data,{
                exerBean.value = data.data
            },{ })
        }
    }

    fun buyExerciseBook(map: Map<String, String>){
        launchOnUI {
            var data = repository.buyExerciseBook(map)
            handleResponseResult(data,{
                resData.value = data.res
            },{
                // buyExerciseBook reports through two LiveData: the res code in one block and the
                // err text in the other.
                resString.value = data.err
            })
        }
    }

    fun getPayListData(map: Map<String, String>){
        launchOnUI {
            var data = repository.getPaySize(map)
            handleResponseResult(data,{
                payDataBean.value = data.data
            },{ })
        }
    }

    fun getPayOrderInfo(map: Map<String, String>){
        launchOnUI {
            var data = repository.getPayOrderInfo(map)
            handleResponseResult(data,{
                payOrderInfo.value = data.data
            },{ })
        }
    }

    fun getUserInfo(map: Map<String, String>){
        launchOnUI {
            var data = repository.userInfo(map)
            handleResponseResult(data,{
                userInfo.value = data.data
            },{
                // errorRes is written only here, so it reflects getUserInfo alone.
                errorRes.value = data.res
            })
        }
    }
}
