/*
 * Immutable data class holding update_time, book_id and extra_data, compared by value across all
 * three fields.
 */
package com.soltenia.topik.bean

data class BooksProcessBean(val update_time: String, val book_id: Int, val extra_data: String) {
}
