/*
 * Has the same title, count and book_id fields as WordListTitle, but its list holds PlayDataBean
 * entries.
 */
package com.soltenia.topik.bean

data class WordNewsErrorBeans(
    val title: String,
    val count: Int,
    val book_id: String,
    val list: List<PlayDataBean>
)
