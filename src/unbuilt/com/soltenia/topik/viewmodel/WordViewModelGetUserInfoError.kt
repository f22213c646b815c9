/*
 * Failure handler for user info that copies the response's res field into the view model's
 * errorRes.
 */
package com.soltenia.topik.viewmodel

import com.soltenia.topik.base.BaseResponse

internal class WordViewModelGetUserInfoError (private val model: WordViewModel, private val
		response: BaseResponse) : Function0<Unit> {
    public override operator fun invoke() {
        model.errorRes.value = response.res
    }
}
