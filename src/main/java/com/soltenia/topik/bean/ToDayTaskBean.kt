/*
 * Immutable pair of Int counts, new and review, compared by value.
 */
package com.soltenia.topik.bean

data class ToDayTaskBean(val new: Int, val review: Int)
