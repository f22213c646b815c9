/*
 * Holds one entry's is_finish and err_count integers alongside its kr_words and cn_words strings.
 */
package com.soltenia.topik.bean

data class WordListContent(
    val is_finish: Int,
    val err_count: Int,
    val kr_words: String,
    val cn_words: String
)
