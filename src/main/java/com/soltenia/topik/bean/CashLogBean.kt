/*
 * An immutable record of five string fields; cash_fee is text, not numeric.
 */
package com.soltenia.topik.bean

data class CashLogBean(
    val id: String,
    val create_time: String,
    val cash_fee: String,
    val type: String,
    val note: String
)
