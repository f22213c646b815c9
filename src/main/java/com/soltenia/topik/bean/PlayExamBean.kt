/*
 * Holds one exam record: numeric id, title and exam_at text.
 */
package com.soltenia.topik.bean

data class PlayExamBean(
    val id: Int,
    val title: String,
    val exam_at: String,
)
