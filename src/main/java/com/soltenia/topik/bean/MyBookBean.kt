/*
 * Immutable holder for one book record: its timestamps, price, title, cover and description are
 * kept as strings, while its counts, flags, turn and progress are plain integers.
 */
package com.soltenia.topik.bean

data class MyBookBean(
        val id:Int,
        val create_time: String,
        val update_time: String,
        val delete_time: String,
        val title: String,
        val price: String,
        val cover: String,
        val desc: String,
        val is_online: Int,
        val word_count: Int,
        val use_count: Int,
        val turn: Int,
        val is_my: Int,
        val is_use: Int,
        val is_over: Int,
        val process:Int
)
