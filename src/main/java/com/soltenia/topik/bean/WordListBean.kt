package com.soltenia.topik.bean

/**
 * Counts, price and flags like is_online arrive as strings and need parsing. Only is_use and is_my
 * are mutable; is_my and is_buy stay Int.
 */
data class WordListBean (
    val id: Int,
    val create_time: String,
    val update_time: String,
    val delete_time:String,
    val title:String,
    val title2:String,
    val price : String,
    val cover:String,
    val is_online :String,
    val word_count:String,
    val desc:String,
    val use_count:String,
    val buy_count:String,
    val turn:String,
    var is_use :Int,
    var is_my:Int,
    val is_buy:Int,
    val process:String,
    val mark:String
)
