/*
 * Wraps a single Float height as an immutable data class.
 */
package com.soltenia.topik.bean

data class Pointer(
    val height: Float
)
