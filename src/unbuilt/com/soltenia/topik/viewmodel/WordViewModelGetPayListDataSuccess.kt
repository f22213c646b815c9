/*
 * Stores the data of a successful pay-list response in the view model's payListData.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseResponse

internal class WordViewModelGetPayListDataSuccess (private val model: WordViewModel, private
		val response: BaseResponse) : Function0<Unit> {
    /**
     * LiveData.setValue must be called on the main thread.
     */
    public override operator fun invoke() {
        (model.payListData as MutableLiveData).value = response.data
    }
}
