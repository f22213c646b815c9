/*
 * Carries the same three totals as WordNewsErrorBean, but over a read-only list of WordListTitle
 * groups.
 */
package com.soltenia.topik.bean

data class WordPlanBean(
    val finishCount: Int,
    val studyCount: Int,
    val allCount: Int,
    val list: List<WordListTitle>
)
