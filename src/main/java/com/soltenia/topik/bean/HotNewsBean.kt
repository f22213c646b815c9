/*
 * Holds seven immutable fields, two integers followed by five non-null strings.
 */
package com.soltenia.topik.bean

data class HotNewsBean(val `id`: Int,val `hitAll`: Int,val `title`: String,val `categoryTitle`: String,val `cover`: String,val `show_time`: String,val `url`: String)
