/*
 * Holds two title strings, compared by value through the data class.
 */
package com.soltenia.topik.bean

data class HomeDataBean(
    val title: String,
    val title2: String,
)
