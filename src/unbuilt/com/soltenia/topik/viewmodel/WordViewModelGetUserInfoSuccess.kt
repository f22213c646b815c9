/*
 * Stores the data of a successful user-info response in the view model's userInfo, cast to
 * MutableLiveData.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseResponse

internal class WordViewModelGetUserInfoSuccess (private val model: WordViewModel, private val
		response: BaseResponse) : Function0<Unit> {
    public override operator fun invoke() {
        (model.userInfo as MutableLiveData).value = response.data
    }
}
