/*
 * Forwards a string map to SpellRepository.errWord inside launchOnUI and exposes no state to
 * callers.
 */
package com.soltenia.topik.viewmodel

import com.soltenia.topik.base.BaseViewModel
import com.soltenia.topik.repository.SpellRepository

/**
 * @ClassName SpellViewModel
 * @Description 拼写
 */
class SpellViewModel : BaseViewModel() {

    private val spellRepository by lazy { SpellRepository() }

    fun errWord(map: Map<String, String>) = launchOnUI {
        val response = spellRepository.errWord(map)

        // Both handlers are empty, so success and failure look the same to anything calling
        // errWord.
        handleResponseResult(
            response,
            success = {},
            error = {},
        )
    }
}
