/*
 * Stores the data of a successful grammar response in the view model's urlGrammar, cast to
 * MutableLiveData.
 */
package com.soltenia.topik.viewmodel

import androidx.lifecycle.MutableLiveData
import com.soltenia.topik.base.BaseResponse

internal class WordViewModelUrlGrammarAsyncSuccess (private val model: WordViewModel, private
		val result: BaseResponse) : Function0<Unit> {
    public override operator fun invoke() {
        (model.urlGrammar as MutableLiveData).value = result.data
    }
}
