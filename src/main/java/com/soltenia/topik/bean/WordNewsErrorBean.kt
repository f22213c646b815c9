/*
 * Pairs finishCount, studyCount and allCount totals with a mutable list of WordNewsErrorBeans
 * groups that callers can change in place.
 */
package com.soltenia.topik.bean

data class WordNewsErrorBean(
    val finishCount: Int,
    val studyCount: Int,
    val allCount: Int,
    val list: MutableList<WordNewsErrorBeans>
)
