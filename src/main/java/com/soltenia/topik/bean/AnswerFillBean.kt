package com.soltenia.topik.bean

//填空适配器的数据
data class AnswerFillBean(
    val answer:String, //正确答案
    var isBoolean:Boolean,  //是否正确
    var inputString:String //输入的
)
