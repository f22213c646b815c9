/*
 * Holds a title and a String book_id with its list of WrongItemsBean entries.
 */
package com.soltenia.topik.bean

data class WrongBooksBean(
    val title: String,
    val book_id: String,
    val items: List<WrongItemsBean>

)
