/*
 * Immutable record of twelve fields; only new_word_count_daily is an Int, and the rest, including
 * id, cash and member_words_count, are strings.
 */
package com.soltenia.topik.bean

data class UserInfo(
    val title: String,
    val phone: String,
    val new_word_count_daily: Int,
    val cash: String,
    val sex: String,
    val birthday: String,
    val education: String,
    val school: String,
    val avatar: String,
    val daily_clock: String,
    val member_words_count: String,
    val id: String
)
