/*
 * Holds two integer fields, then five non-null strings, as one immutable value.
 */
package com.soltenia.topik.bean

data class ListenPlayBean(val `id`: Int,val `level`:Int,val title: String,
                          val `cover`: String,val `body_cn`:String,val `body_kr`:String,val `media`:String
)
