/*
 * Holds one vocabulary entry with Korean and Chinese words; isPlay is the only var, so play state
 * changes in place.
 */
package com.soltenia.topik.bean

data class PlayDataBean(
    val id: String,
    var isPlay: Boolean,
    val category: String,
    val sheet1: String,
    val kr_words: String,
    val cn_words: String,
    val kr_part_of_speech: String,
    val related_words_original: String,
    val related_words: String,
    val create_time: String,
    val update_time: String,
    val mark: String,
    val delete_time: String
)
