package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData

import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.PaySizeBean
import com.soltenia.topik.bean.UserInfo
import com.soltenia.topik.bean.WeChatPaySignBean
import com.soltenia.topik.bean.WordListBean
import com.soltenia.topik.repository.WordRepository

class WordViewModel : BaseViewModel() {
    /**
     * The repository is built on first use, not when the view model is constructed.
     */
    private val mResponse by lazy { WordRepository() }

    val wordLisrBean = MutableLiveData<List<WordListBean>>() // 词汇单词
    val errorInfo = MutableLiveData<String>()

    val urlGrammar = MutableLiveData<String>() // 语法详情
    val buySuccess = MutableLiveData<Int>() // 购买词汇
    val useSuccess = MutableLiveData<Int>() // 使用券
    /**
     * Pay, grammar and listening lists all publish here, so observers cannot tell which request a
     * list came from, and the last response to finish wins.
     */
    val payDataBean = MutableLiveData<List<PaySizeBean>>()
    val payOrderInfo = MutableLiveData<WeChatPaySignBean>()
    val userInfo = MutableLiveData<UserInfo>()
    val errorRes = MutableLiveData<Int>()

    fun getPayListData(map: Map<String, String>) {
        launchOnUI {
            val payList = mResponse.getPayListData(map)
            handleResponseResult(payList, {
                // LiveData.value may only be set on the main thread, so every callback relies on
                // launchOnUI running there.
                payDataBean.value = payList.data
            }, {
                errorRes.value = payList.res
            })
        }
    }

    fun getGrammarList(map: Map<String, String>) {
        launchOnUI {
            val grammarList = mResponse.getGrammarList(map)
            handleResponseResult(grammarList, {
                // Grammar lists share payDataBean with the pay and listening lists rather than
                // having their own field.
                payDataBean.value = grammarList.data
            }, {
                errorRes.value = grammarList.res
            })
        }
    }

    fun getListenList(map: Map<String, String>) {
        launchOnUI {
            val listenList = mResponse.getListenList(map)
            handleResponseResult(listenList, {
                payDataBean.value = listenList.data
            }, {
                errorRes.value = listenList.res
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
                // This is the only request whose failure reports the err text through errorInfo
                // instead of a res code through errorRes.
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
                // As in buyBooks, both branches publish the result code, so observers must check
                // its value to tell success from failure.
                buySuccess.value = books.res
            }, {
                buySuccess.value = books.res
            })
        }
    }

    fun buyListen(map: Map<String, String>) {
        launchOnUI {
            val listen = mResponse.getListen(map)
            handleResponseResult(listen, {
                buySuccess.value = listen.res
            }, {
                // Unlike buyBooks and buyGrammar, a failed listening purchase goes to errorRes, so
                // buySuccess observers only see successful codes here.
                errorRes.value = listen.res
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

    fun useBooks(map: Map<String, String>) {
        launchOnUI {
            val books = mResponse.useBooks(map)
            handleResponseResult(books, {
                // useSuccess only ever receives the code of a successful call; failures go to
                // errorRes.
                useSuccess.value = books.res
            }, {
                errorRes.value = books.res
            })
        }
    }

    fun getUserInfo(map: Map<String, String>) {
        launchOnUI {
            val info = mResponse.getUserInfo(map)
            handleResponseResult(info, {
                userInfo.value = info.data
            }, {
                errorRes.value = info.res
            })
        }
    }
}
