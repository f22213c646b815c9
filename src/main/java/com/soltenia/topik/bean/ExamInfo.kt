/*
 * Immutable exam record in which days is an Int and exam_at a String.
 */
package com.soltenia.topik.bean

data class ExamInfo(
    val id: Int,
    val title: String,
    val days: Int,
    val exam_at: String,
)
