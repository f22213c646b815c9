/*
 * FAQ entry whose isOpen flag is mutable and still counts toward equality.
 */
package com.soltenia.topik.bean

data class FAQDataBean(
    var isOpen: Boolean,
    val id: String,
    val title: String,
    val body: String
)
