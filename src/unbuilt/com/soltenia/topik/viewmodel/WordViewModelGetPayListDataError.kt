package com.soltenia.topik.viewmodel

/**
 * Failures leave payListData at its previous value, unchanged.
 */
internal class WordViewModelGetPayListDataError  {
    // Failures are ignored here.
    public operator fun invoke() {
    }
}
