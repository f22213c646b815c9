/*
 * Pairs two string amounts with a mutable selection flag that changes in place.
 */
package com.soltenia.topik.bean

data class PayDataBean(
        val xuedou: String,
        val money: String,
        var isSelecter: Boolean
)
