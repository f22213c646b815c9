/*
 * Holds one question record whose two trailing flags can change after creation.
 */
package com.soltenia.topik.bean

data class ExamListBean(
    val id: Int,//问题id
    val create_time: String,//时间
    val error_options: String,//错误选项
    val category_id: Int,//品类id
    val right_options: String,
    val tips: String,
    val title: String,//标题
    val title_desc: String,
    val media: String,
    val type: Int,
    val turn: Int,
    var isBoolean: Boolean,
    var isClick: Boolean,
)
