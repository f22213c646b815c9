/*
 * Stores the data of a successful pay-order response in the view model's payOrderInfo.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseResponse

internal class WordViewModelGetPayOrderInfoSuccess (private val model: WordViewModel, private
		val response: BaseResponse) : Function0<Unit> {
    /**
     * LiveData.setValue must be called on the main thread.
     */
    public override operator fun invoke() {
        (model.payOrderInfo as MutableLiveData).value = response.data
    }
}
