/*
 * Immutable record of id, title, count and turn, compared field by field.
 */
package com.soltenia.topik.bean

data class ExeTagBean(
    val id: Int,
    val title: String,
    val count: Int,
    val turn: Int,
)
