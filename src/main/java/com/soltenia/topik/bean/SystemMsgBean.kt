/*
 * Immutable record of id, create_time, is_read, txt and title, where id and is_read are Ints.
 */
package com.soltenia.topik.bean

data class SystemMsgBean(
    val id: Int,
    val create_time: String,
    val is_read: Int,
    val txt: String,
    val title: String
)
