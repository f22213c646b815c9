/*
 * Holds an answer's title and fixed flag, plus mutable isTrue and isClick.
 */
package com.soltenia.topik.bean

data class AnswerBean(
    val title:String,
    val isBoolean:Boolean,
    var isTrue:Boolean,
    var isClick:Boolean,

    )
