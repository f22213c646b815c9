/*
 * Holds id, title, days and fee strings; only boo is mutable.
 */
package com.soltenia.topik.bean

data class VipGoodsBean(
    val id: Int,
    val title: String,
    val days: Int,
    val rmb_fee: String,
    val original_fee: String,
    val price_tag: String,
    var boo:Boolean
)
