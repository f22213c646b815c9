/*
 * Immutable pair of a days string and a title, compared by value.
 */
package com.soltenia.topik.bean

data class ExamDaysBean(
    val days: String,
    val title: String
)
