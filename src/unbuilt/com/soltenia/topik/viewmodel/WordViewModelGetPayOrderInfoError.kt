package com.soltenia.topik.viewmodel

/**
 * On failure payOrderInfo is left unchanged and observers get nothing.
 */
internal class WordViewModelGetPayOrderInfoError  {
    // Failures are ignored here.
    public operator fun invoke() {
    }
}
