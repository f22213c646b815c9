/*
 * Groups WordListContent entries under a title, with a count and a String book_id.
 */
package com.soltenia.topik.bean

data class WordListTitle(
    val title: String,
    val count: Int,
    val book_id: String,
    val list: List<WordListContent>
)
