package com.soltenia.topik.bean

//文章实体
data class ArticleDataBean(
    val id:String,
    val title:String,
    val body:String
)
