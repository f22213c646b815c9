/*
 * Calls the repository's getPayOrderInfo with map, then passes the response to
 * handleResponseResult with a success lambda and an error lambda whose handler is empty.
 */
package com.soltenia.topik.viewmodel

internal class WordViewModelGetPayOrderInfo (private val model: WordViewModel, private val
		map: Map<*, *>) {
    public suspend operator fun invoke() {
        val response = model.mResponse.getPayOrderInfo(map)
        model.handleResponseResult(response, {
            WordViewModelGetPayOrderInfoSuccess(
                model,
                response
            ).invoke()
        }, {
            WordViewModelGetPayOrderInfoError().invoke()
        })
    }
}
