/*
 * Loads membership goods, creates a payment order and reads membership state through a repository,
 * publishing each outcome to LiveData. Each method launches work with launchOnUI, awaits one
 * repository call, then hands the result to handleResponseResult, whose success or error lambda
 * sets the matching LiveData.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.bean.VIPStateBean
import com.soltenia.topik.bean.VipGoodsBean
import com.soltenia.topik.bean.WeChatPaySignBean
import com.soltenia.topik.repository.VipRepository

class VipViewModel :BaseViewModel(){
    /**
     * Built on first use via lazy and shared by all three requests.
     */
    private val response: VipRepository by lazy {
        VipRepository()
    }

    // 会员商品列表
    val mList:MutableLiveData<List<VipGoodsBean>> = MutableLiveData<List<VipGoodsBean>>()
    /**
     * Carries only goods-list failures; payment failures go to payError instead.
     */
    val error = MutableLiveData<String>()

    // 支付相关
    val vipOrderInfo = MutableLiveData<WeChatPaySignBean>()
    val payError = MutableLiveData<String>()

    val vipState = MutableLiveData<VIPStateBean>()

    fun getVip(map: Map<String, String>){
        launchOnUI {
            val result = response.getVip(map)
            handleResponseResult(result,
                success = {
                    mList.value = result.data
                },
                error = {
                    error.value = result.err
                }
            )
        }
    }

    /**
     * On success the WeChatPaySignBean lands in vipOrderInfo.
     */
    fun payVip(map: Map<String, String>){
        launchOnUI {
            val result = response.payVip(map)
            handleResponseResult(result,
                success = {
                    vipOrderInfo.value = result.data
                },
                error = {
                    payError.value = result.err
                }
            )
        }
    }

    /**
     * The error lambda is empty, so a failed call leaves vipState unchanged and publishes nothing.
     */
    fun getVipState(token:String) {
        launchOnUI {
            val result = response.getVipState(token)
            handleResponseResult(result,
                success = {
                    vipState.value = result.data
                },
                error = {
                }
            )
        }
    }


}
