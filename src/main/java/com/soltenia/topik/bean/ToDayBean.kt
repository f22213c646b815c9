/*
 * Immutable record of five strings; data-class equality compares every field, including add_time
 * and cid.
 */
package com.soltenia.topik.bean

data class ToDayBean(
    val title: String,
    val add_time: String,
    val cid: String,
    val headimg: String,
    val type: String
)
