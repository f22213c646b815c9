/*
 * Pairs a list of HotNewsBean items with an integer page count.
 */
package com.soltenia.topik.bean

data class HotDataBean(val items: List<HotNewsBean>,val `pageCount`:Int)
