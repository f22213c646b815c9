/*
 * Calls the repository's urlGrammarAsync with map and passes handleResponseResult two lambdas. One
 * stores the response data in urlGrammar, and the other stores its err field in errorInfo.
 */
package com.soltenia.topik.viewmodel

internal class WordViewModelUrlGrammarAsync (private val model: WordViewModel, private val
		map: Map<*, *>) {
    public suspend operator fun invoke() {
        val response = model.mResponse.urlGrammarAsync(map)
        model.handleResponseResult(response, {
            WordViewModelUrlGrammarAsyncSuccess(
                model,
                response
            ).invoke()
        }, {
            WordViewModelUrlGrammarAsyncError(
                model,
                response
            ).invoke()
        })
    }
}
