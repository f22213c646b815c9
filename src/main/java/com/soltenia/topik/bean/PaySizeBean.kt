package com.soltenia.topik.bean

/**
 * 会员内购列表
 */
data class PaySizeBean(
    val id: String, val cash_fee: String, val rmb_fee: String,val ios_product_id:String,val ios_order_id:String, val title: String, var isSelecter: Boolean
)
