/*
 * Immutable value holding four strings: code, welcome, name and url.
 */
package com.soltenia.topik.bean

data class VersionBean (
    val code:String,
    val welcome :String,
    val name :String,
    val url :String
)
