/*
 * Pairs an Int is_book value with a nested ExamInfo, and equality compares both.
 */
package com.soltenia.topik.bean

data class HomeExamDateBean(
    val is_book: Int,
    val info: ExamInfo,
)
