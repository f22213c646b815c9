/*
 * Identifies one entry by Int id and title; its exercise_book_id is an Int, while
 * WrongBooksBean.book_id is a String, so matching the two needs a conversion.
 */
package com.soltenia.topik.bean

data class WrongItemsBean(
    val id: Int,
    val title: String,
    val exercise_book_id: Int,
)
