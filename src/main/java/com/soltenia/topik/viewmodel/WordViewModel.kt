/*
 * Connects screens for vocabulary, grammar and listening material to WordRepository through
 * LiveData fields. Each public method starts a coroutine, makes one repository call and passes the
 * response to handleResponseResult. That call gets one lambda for success and one for failure, and
 * each lambda writes a LiveData value. Several methods write to the same field, so observers see
 * whichever response finished last. No call order is required between the methods.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.bean.UserInfo
import com.soltenia.topik.bean.WeChatPaySignBean
import com.soltenia.topik.bean.WordListBean
import com.soltenia.topik.repository.WordRepository
import kotlinx.coroutines.launch

class WordViewModel : BaseViewModel() {
    /**
     * The repository is created lazily on the first request and then shared by every method in
     * this ViewModel.
     */
    private val mResponse by lazy { WordRepository() }

    /**
     * getGrammarList, getListenList and allBooks all write to this field. An observer cannot tell
     * which request produced the current list.
     */
    val wordLisrBean = MutableLiveData<List<WordListBean>>() // 词汇单词
    /**
     * Holds the err text from failures of the three list loaders. The other methods report
     * failures through errorRes instead.
     */
    val errorInfo = MutableLiveData<String>()

    val urlGrammar = MutableLiveData<String>() // 语法详情
    /**
     * buyBooks, buyGrammar and buyListen write res here on both success and failure. Observers
     * must check the code value itself to tell the outcomes apart.
     */
    val buySuccess = MutableLiveData<Int>() // 购买词汇
    val useSuccess = MutableLiveData<Int>() // 使用券
    val payDataBean = MutableLiveData<List<PaySizeBean>>()
    val payOrderInfo = MutableLiveData<WeChatPaySignBean>()
    val userInfo = MutableLiveData<UserInfo>()
    /**
     * Receives the res code when getPayListData, getPayOrderInfo, urlGrammarAsync, useBooks or
     * getUserInfo fails.
     */
    val errorRes = MutableLiveData<Int>()

    fun getPayListData(map: Map<String, String>) {
        launchOnUI {
            val payList = mResponse.getPaySize(map)
            handleResponseResult(payList, {
                payDataBean.value = payList.data
            }, {
                errorRes.value = payList.res
            })
        }
    }

    fun getGrammarList(map: Map<String, String>) {
        // viewModelScope launches on the main dispatcher, which lets the lambdas below assign
        // LiveData.value directly.
        viewModelScope.launch {

            val result = mResponse.getGrammarList(map)

            handleResponseResult(result, success = { wordLisrBean.value = result.data }, error = {
                errorInfo.value = result.err
            })
        }
    }

    fun getListenList(map: Map<String, String>) {
        viewModelScope.launch {
            val result = mResponse.getListenList(map)

            handleResponseResult(result, success = { wordLisrBean.value = result.data }, error = {
                errorInfo.value = result.err
            })
        }
    }

    fun getPayOrderInfo(map: Map<String, String>) {
        launchOnUI {
            val orderInfo = mResponse.getPayOrderInfo(map)
            handleResponseResult(orderInfo, {
                payOrderInfo.value = orderInfo.data
            }, {
                errorRes.value = orderInfo.res
            })
        }
    }

    fun allBooks(map: Map<String, String>) {
        launchOnUI {
            val allBooks = mResponse.allBooks(map)
            handleResponseResult(allBooks, {
                wordLisrBean.value = allBooks.data
            }, {
                errorInfo.value = allBooks.err
            })
        }
    }

    fun buyBooks(map: Map<String, String>) {
        launchOnUI {
            val books = mResponse.buyBooks(map)
            // success and failure both publish the result code
            handleResponseResult(books, {
                buySuccess.value = books.res
            }, {
                buySuccess.value = books.res
            })
        }
    }

    fun buyGrammar(map: Map<String, String>) {
        launchOnUI {
            val books = mResponse.buyGrammar(map)
            handleResponseResult(books, {
                buySuccess.value = books.res
            }, {
                buySuccess.value = books.res
            })
        }
    }

    fun buyListen(map: Map<String, String>) {
        viewModelScope.launch {
            val result = mResponse.buyListen(map)

            // The result code is published on both success and failure.
            handleResponseResult(result, success = { buySuccess.value = result.res }, error = {
                buySuccess.value = result.res
            })
        }
    }

    fun urlGrammarAsync(map: Map<String, String>) {
        launchOnUI {
            val grammar = mResponse.urlGrammarAsync(map)
            handleResponseResult(grammar, {
                urlGrammar.value = grammar.data
            }, {
                errorRes.value = grammar.res
            })
        }
    }

    /**
     * A successful response posts res to useSuccess. A failed one goes to errorRes, so useSuccess
     * never sees a failure code, unlike the buy methods.
     */
    fun useBooks(map: Map<String, String>) {
        launchOnUI {
            val books = mResponse.useBooks(map)
            handleResponseResult(books, {
                useSuccess.value = books.res
            }, {
                errorRes.value = books.res
            })
        }
    }

    /**
     * On success the user data is published. On failure only the res code goes to errorRes, and
     * userInfo keeps its previous value.
     */
    fun getUserInfo(map: Map<String, String>) {
        launchOnUI {
            val info = mResponse.userInfo(map)
            handleResponseResult(info, {
                userInfo.value = info.data
            }, {
                errorRes.value = info.res
            })
        }
    }
}
