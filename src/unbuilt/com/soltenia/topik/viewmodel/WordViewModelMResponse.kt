/*
 * Each invoke builds and returns a new WordRepository instance.
 */
package com.soltenia.topik.viewmodel

import com.soltenia.topik.repository.WordRepository

internal object WordViewModelMResponse: Function0<WordRepository> {
    public override operator fun invoke(): WordRepository = WordRepository()

}
