/*
 * Calls the repository's userInfo with map. Unlike the pay requests, both lambdas given to
 * handleResponseResult receive the response, so its res field can reach errorRes.
 */
package com.soltenia.topik.viewmodel

internal class WordViewModelGetUserInfo (private val model: WordViewModel, private val map: Map<*, *>) {
    public suspend operator fun invoke() {
        val response = model.mResponse.userInfo(map)
        model.handleResponseResult(response, {
            WordViewModelGetUserInfoSuccess(
                model,
                response
            ).invoke()
        }, {
            WordViewModelGetUserInfoError(
                model,
                response
            ).invoke()
        })
    }
}
