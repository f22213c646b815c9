package com.soltenia.topik.bean

//价格列表中的数据


data class ComExerBean(
    val id: Int,
    val is_hide: Int,// 0显示金额 1显示：领取
    val title: String,
    val update_time: String,
    val create_time: String,
    val title2: String,
    val title3: String,
    val count: String,
    val cover: String,
    val turn: String,
    val price: Int,
    var hasBuy: Int//0未购买 1已经购买
)
