/*
 * On failure, copies the result's err field into the view model's errorInfo rather than errorRes.
 */
package com.soltenia.topik.viewmodel

import com.soltenia.topik.base.BaseResponse

internal class WordViewModelUrlGrammarAsyncError (private val model: WordViewModel, private val
		result: BaseResponse) : Function0<Unit> {
    public override operator fun invoke() {
        model.errorInfo.value = result.err
    }
}
