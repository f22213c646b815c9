/*
 * Immutable holder pairing a count, time text, integer image value, title and content.
 */
package com.soltenia.topik.bean

data class NewsDataBean(
        val count: Int,
        val time:String,
        val imgRes:Int,
        val title: String,
        val content: String
)
