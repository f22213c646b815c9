/*
 * Loads home-screen content through a single HomeRepository and publishes each result in its own
 * MutableLiveData for observers. Each fetch method runs its repository call inside launchOnUI,
 * then passes the response to handleResponseResult with a success block and a failure block. The
 * success block copies the response data into the matching LiveData. Only getExamDate's failure
 * block publishes anything; every other failure leaves the old values in place. The methods share
 * no state apart from the repository, so they can be called in any order.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.BannerBean
import com.soltenia.topik.bean.HomeExamDateBean
import com.soltenia.topik.bean.HomeModelBtn
import com.soltenia.topik.bean.HomeUrlBean
import com.soltenia.topik.bean.HotDataBean
import com.soltenia.topik.bean.HotNewsBean
import com.soltenia.topik.repository.HomeRepository

open class HomeViewModel : BaseViewModel() {

    /**
     * The repository is built on the first fetch and then reused by every method.
     */
    private val homeRepository: HomeRepository by lazy {
        HomeRepository()
    }

    val hotNewsBean = MutableLiveData<List<HotNewsBean>>()
    val bannerBean = MutableLiveData<List<BannerBean>>()
    val homeUrlBean = MutableLiveData<HomeUrlBean>()
    val homeExamDateBean = MutableLiveData<HomeExamDateBean>()
    /**
     * This is set only on the exam-date failure path, and it holds that response's res field.
     */
    val homeExamRes = MutableLiveData<Int>()
    //模块标题
    val homeModelBtn = MutableLiveData<HomeModelBtn>()

    fun getNewsCategory(map: Map<String, String>) {
        launchOnUI {
            val categoryNews = homeRepository.getNewsCategory(map)
        }
    }

    /**
     * 获取Banner数据
     */
    fun getBanner() {
        launchOnUI {
            val res = homeRepository.banner()
            handleResponseResult(
                res,
                {
                    bannerBean.value = res.data
                },
                {
                }
            )
        }
    }

    /**
     * 热点模块列表
     */
    fun articleList(map: Map<String, String>) {
        launchOnUI {
            val res = homeRepository.article_list(map)
            handleResponseResult(
                res,
                {
                    //数据请求成功
                    hotNewsBean.value = (res.data as HotDataBean?)?.items
                },
                {
                }
            )
        }
    }

    /**
     * 获取首页URL数据
     */
    fun homeUrl() {
        launchOnUI {
            val homeUrl = homeRepository.homeUrl()
            handleResponseResult(
                homeUrl,
                {
                    homeUrlBean.value = homeUrl.data
                },
                {
                }
            )
        }
    }

    /**
     * 获取考试日期信息
     */
    fun getExamDate(map: Map<String, String>) {
        launchOnUI {
            val res = homeRepository.getExamData(map)
            handleResponseResult(
                    res,
                    {
                        //数据请求成功
                        homeExamDateBean.value = res.data
                    },
                    {
                        // On failure homeExamDateBean keeps its previous value, so observers learn
                        // of the failure only through this code.
                        homeExamRes.value = res.res
                    }
            )
        }
    }

    fun homeModelTitleAsync() {
        launchOnUI {
            val res = homeRepository.homeModelTitleAsync()
            handleResponseResult(
                    res,
                    {
                        homeModelBtn.value = res.data
                    },
                    {
                    }
            )
        }
    }

}
