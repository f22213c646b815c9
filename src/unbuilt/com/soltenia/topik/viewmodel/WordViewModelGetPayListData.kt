/*
 * Calls the repository's getPaySize with map, then passes the response to handleResponseResult
 * with a success lambda and an error lambda whose handler is empty.
 */
package com.soltenia.topik.viewmodel

internal class WordViewModelGetPayListData (private val model: WordViewModel, private val
		map: Map<*, *>) {
    public suspend operator fun invoke() {
        val response = model.mResponse.getPaySize(map)
        model.handleResponseResult(response, {
            WordViewModelGetPayListDataSuccess(
                model,
                response
            ).invoke()
        }, {
            WordViewModelGetPayListDataError().invoke()
        })
    }
}
